/*
 * Builds MicroEmulator's device once per JVM, with no window, so that tests can create lcdui
 * images, fonts and canvases. The first call gives the emulator a context made of a windowless
 * display component and the J2SE input method, display and font manager. It then hands Common the
 * same 320x240 resizable-device options that GenericMIDletTest passes to Headless, along with the
 * default device entry. A static flag makes every later call return at once, so each test class
 * can call setUp from its @Before.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's device without a window, the way its Headless launcher does, so that
 * lcdui works in tests.
 */
final class Emulator
{
  /**
   * Set only after initParams returns, so a setup that throws is tried again on the next call.
   */
  private static boolean ready;

  static synchronized void setUp()
  {
    if (ready)
    {
      return;
    }
    EmulatorContext context = new EmulatorContext()
    {
      private DisplayComponent displayComponent = new NoUiDisplayComponent();
      private InputMethod inputMethod = new J2SEInputMethod();
      // The display is built from this context itself, which is how it reaches the display
      // component and fonts above.
      private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() { return displayComponent; }
      public InputMethod getDeviceInputMethod() { return inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fontManager; }
      // A name without a leading slash resolves inside the unnamed package, next to this class.
      public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
      // Platform requests such as opening a URL are refused.
      public boolean platformRequest(String url) { return false; }
    };
    ArrayList args = new ArrayList();
    args.add("--resizableDevice");
    args.add("320");
    args.add("240");
    // Reads the options above and loads the default device description as a J2SEDevice.
    new Common(context).initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    ready = true;
  }
}
