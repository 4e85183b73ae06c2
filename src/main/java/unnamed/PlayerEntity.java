/*
 * Entity subclass whose only difference is setting entityType to 1.
 */
package unnamed;

public final class PlayerEntity
        extends Entity
{
  public PlayerEntity()
  {
    entityType = 1;
  }
}
