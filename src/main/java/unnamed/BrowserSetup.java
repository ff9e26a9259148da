package unnamed;

import java.io.File;

/**
 * Points Selenium at the machine's chromedriver, so that it never tries to download a driver.
 */
public class BrowserSetup
{
  private static final BrowserSetup instance = new BrowserSetup();

  private BrowserSetup()
  {

  }

  public static BrowserSetup getInstance()
  {
    return instance;
  }

  //sets webdriver.chrome.driver to the chromedriver found on PATH, unless it is already set
  public void setupDriver()
  {
    if(System.getProperty("webdriver.chrome.driver") != null)
    {
      return;
    }

    for(String folder : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
    {
      File driver = new File(folder, "chromedriver");
      if(driver.canExecute())
      {
        System.setProperty("webdriver.chrome.driver", driver.getAbsolutePath());
        return;
      }
    }
  }
}
