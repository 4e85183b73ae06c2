package unnamed;

/**
 * The round flow. Each tick runs both fighters (LineOfSight), ends the round once a fighter is
 * down or time is up, and starts the next round once the winner's close-up is over. Two rounds
 * won take the match, and a new match begins.
 */
public final class Match
{
  /**
   * The move slot shown by the practice view.
   */
  public static int currentMove;
  private static final int ROUND_TICKS = 60 * 30;
  private static final int ROUNDS_TO_WIN = 2;
  private static final int DOWN = 0x8000000;
  private static final int AIRBORNE = 0x20000000;

  StatusHud hud;
  private LineOfSight logic = new LineOfSight();
  private int[] roundsWon = new int[2];
  private int[] lastHealth = new int[2];
  private int winner;

  public Match(StatusHud hud)
  {
    this.hud = hud;
    startMatch();
  }

  private void startMatch()
  {
    roundsWon[0] = 0;
    roundsWon[1] = 0;
    DeviceSound.playMusic(0);
    startRound();
  }

  /**
   * Puts fresh fighters 3.0 apart, facing each other, at full health, each queued its stand
   * segment.
   */
  private void startRound()
  {
    Entity[] players = GameState.getInstance().players;
    for (int side = 0; side < 2; side++)
    {
      Entity old = players[side];
      Entity fighter = new PlayerEntity();
      fighter.id = side;
      fighter.characterId = old.characterId;
      fighter.model = old.model;
      fighter.stateCodes = old.stateCodes;
      fighter.posX = (side == 0) ? -98304 : 98304;
      // Player 0 faces +x (49152) and player 1 faces -x (16384).
      fighter.yaw = (side == 0) ? 49152 : 16384;
      fighter.health = 200;
      fighter.commit();
      fighter.pendingAction = fighter.stateCodes[1];
      lastHealth[side] = fighter.health;
      players[side] = fighter;
    }
    Timing.roundTime = ROUND_TICKS;
    LineOfSight.loadPlayers();
    LineOfSight.gameOver = false;
    CameraController.setMode(3);
    hud.setGauges(200, 200, ROUNDS_TO_WIN, roundsWon[0], roundsWon[1]);
  }

  public void tick()
  {
    if (LineOfSight.gameOver)
    {
      roundsWon[winner]++;
      if (roundsWon[winner] >= ROUNDS_TO_WIN)
      {
        startMatch();
      }
      else
      {
        startRound();
      }
    }
    Entity[] players = GameState.getInstance().players;
    if (Timing.roundTime > 0)
    {
      Timing.roundTime--;
    }
    logic.step(0);
    logic.step(1);
    logic.advanceBody(0);
    logic.advanceBody(1);
    if ((players[0].stateBits & DOWN) != 0 || (players[1].stateBits & DOWN) != 0 || Timing.roundTime == 0)
    {
      // Every tick until the winner's close-up has played; 1 is player 0, 2 player 1.
      winner = (players[0].health >= players[1].health) ? 0 : 1;
      LineOfSight.setWinner(winner + 1);
    }
    else if (((players[0].stateBits | players[1].stateBits) & AIRBORNE) == 0)
    {
      LineOfSight.setWinner(0);
    }
    CameraController.updateCamera();
    hud.update(0, 0, players[0].health, players[1].health, roundsWon[0], roundsWon[1]);
    for (int side = 0; side < 2; side++)
    {
      // A hit plays the striker's sound.
      if (players[side].health < lastHealth[side])
      {
        DeviceSound.playSound(players[1 - side].hitMode);
      }
      lastHealth[side] = players[side].health;
    }
  }
}
