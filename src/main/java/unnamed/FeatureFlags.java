package unnamed;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Reads the switch states from config/flags.properties, one line a switch: MAIN_SWITCH=false.
 */
public class FeatureFlags
{
  FeatureFlags()
  {

  }

  //true when the switch is set to true in config/flags.properties
  public static boolean isEnabled(Switch flag)
  {
    Properties flags = new Properties();
    try(FileInputStream fip = new FileInputStream("./config/flags.properties"))
    {
      flags.load(fip);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return Boolean.parseBoolean(flags.getProperty(flag.name(), "false").trim());
  }
}
