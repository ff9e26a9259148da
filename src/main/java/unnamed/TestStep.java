package unnamed;

/**
 * One step row. All fields are fixed at construction, and the shorter constructors leave the
 * remaining fields empty.
 */
public class TestStep
{
    private final String name;
    private final String type;
    private final String attribute;
    private final String operation;

    //test value may be an empty string if it will be added later
    private final String expected;

    public TestStep(String name, String type, String attribute, String operation, String expected)
    {
      this.name = name;
      this.type = type;
      this.attribute = attribute;
      this.operation = operation;
      this.expected = expected;
    }
    public TestStep(String name, String type, String expected)
    {
      this.name = name;
      this.type = type;
      this.attribute = "";
      this.operation = "";
      this.expected = expected;
    }
    public TestStep(String name, String type)
    {
      this.name = name;
      this.type = type;
      this.attribute = "";
      this.operation = "";
      this.expected = "";
    }

    public String getName() { return this.name; }
    public String getType() { return this.type; }
    public String getAttribute() {return this.attribute; }
    public String getOperation() {return this.operation; }
    public String getExpected() { return this.expected; }

    /**
     * locatorRow is the 0-based locator row. The result is Excel formula text joining a label with
     * the locator name in column M. For example, type "text", operation "equals" and row 3 give
     * "Validate text equals: "&M4.
     */
    public String buildFormula(int locatorRow)
    {
      locatorRow+=1; //account for the header row
      StringBuilder stringBuilder = new StringBuilder();
      // Click and scroll are tested first, so they never get the "Validate" label.
      if(type.contains("click") || type.contains("scroll"))
      {
        stringBuilder.append("\"");
        stringBuilder.append(type);
        stringBuilder.append(": ");
        stringBuilder.append("\"&");
        stringBuilder.append("M");
        stringBuilder.append(locatorRow);
      }
      else if(!type.contains("is"))
      {
        stringBuilder.append("\"");
        stringBuilder.append("Validate ");
        stringBuilder.append(type);
        stringBuilder.append(" ");
        stringBuilder.append(operation);
        stringBuilder.append(": ");
        stringBuilder.append("\"&");
        stringBuilder.append("M");
        stringBuilder.append(locatorRow);
      }
      else
      {
        stringBuilder.append("\"");
        stringBuilder.append("Validate ");
        stringBuilder.append(type);
        stringBuilder.append(": ");
        stringBuilder.append("\"&");
        stringBuilder.append("M");
        stringBuilder.append(locatorRow);
      }
      return stringBuilder.toString();
    }
}
