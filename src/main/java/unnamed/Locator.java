package unnamed;

/**
 * How a test step finds its element: a name shared with the steps, and the locator type and value
 * written into columns 12-14.
 */
public class Locator
{
    private final String name;
    private final String locatorType;
    private final String locatorValue;

    public Locator(String name, String locatorType, String locatorValue)
    {
      this.name = name;
      this.locatorType = locatorType;
      this.locatorValue = locatorValue;
    }

    public String getName() { return this.name; }
    public String getLocatorType() { return this.locatorType; }
    public String getLocatorValue() { return this.locatorValue; }
}
