package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import main.java.Generator;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds the generated test workbook. Sheet 0 is "config" and each component gets one sheet. Steps
 * use columns 0-7, and locators use columns 12-14 of the same sheet.
 */
public class TestWorkbook
{
  static XSSFWorkbook workbook; //test workbook
  private static XSSFSheet sheet; //current test sheet
  private static int rowIndex; //current test row
  private static int locatorRow; //row for locator sheet
  private static int componentCount; //number of component tests
  /**
   * Maps a test name to its 0-based locator row. It is reset per sheet because formulas refer only
   * to column M of their own sheet.
   */
  private static HashMap<String, Integer> locatorRowIndex; //row number of each test with locators
  private static boolean firstTest;

  /**
   * Must run before createTestSheet. Exits the process when either feature flag is on.
   */
  public static void initWorkbook()
  {
    //initialize the workbook
    workbook = new XSSFWorkbook();

    //initialize configuration data
    sheet = workbook.createSheet("config");
    locatorRowIndex = new HashMap<>();

    //add config data to sheet in format key | value
    Row configRow = sheet.createRow(0);
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(configRow, 0), "homeURL"); //url of home page
    configRow.createCell(1).setCellValue(Generator.URL);

    //initialize counters
    componentCount = 1;
    firstTest = true;

    //stop if this version of the application is no longer supported
    if(FeatureFlags.isEnabled(Switch.MAIN_SWITCH) || FeatureFlags.isEnabled(Switch.GEN_SWITCH))
    {
      System.out.println("UNSUPPORTED VERSION ERROR: Please download and use a later version of the application");
      System.exit(1);
    }
  }

  /**
   * An empty name leaves the sheet name to POI's default. Title and meta description steps go only
   * on the first sheet created.
   */
  public static void createTestSheet(String name)
  {
    if(name.length() == 0)
    {
      System.out.println(">>> Creating test for component "+componentCount);
      sheet = workbook.createSheet(); //initialize this test sheet
    }
    else
    {
      System.out.println(">>> Creating test for component "+name);
      //sheet names hold at most 31 characters and none of : \ / ? * [ ], and a name cut short may repeat an earlier one
      String sheetName = WorkbookUtil.createSafeSheetName(name);
      if(workbook.getSheet(sheetName) == null)
      {
        sheet = workbook.createSheet(sheetName); //initialize this test sheet
      }
      else
      {
        sheet = workbook.createSheet(); //a repeated name takes the default name
      }
    }
    sheet.createFreezePane(0,1); //freeze header data
    locatorRowIndex = new HashMap<>(); //hold row location of all tests with locators
    XSSFRow headers = sheet.createRow(0); //print headers for each column

    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 0), "Test Name");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 1), "Element Name");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 2), "Keyword");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 3), "Input");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 4), "Operation");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 5), "Expected");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 6), "Test Type");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 12), "Element Name");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 13), "Locator Type");
    CellWriter.writeHeader(workbook, sheet, CellWriter.createCell(headers, 14), "Locator Value");

    rowIndex = 1; //set the index of the next row to write to
    locatorRow = 1; //index of next row to write locators to
    componentCount++; //number of components found on site
    if(firstTest)
    {
      addStepWithValue(new TestStep("title", "title", "", "equals", ""),
              new Locator("title", "tag name" ,"title"), Generator.title);
      addStepWithValue( new TestStep("meta description", "attribute", "content", "equals", ""),
              new Locator("meta description", "name", "description"), Generator.meta);

      firstTest = false;
    }
  }

  static void addStep(TestStep test, Locator locator)
  {
    //add locator if it does not yet exist
    String name = test.getName();
    // Locators are keyed by test name. A later step with the same name reuses the first locator
    // row even if its locator differs.
    if(locatorRowIndex.get(name) == null)
    {
      addLocator(locator);
    }

    //add test and get row reference
    Row row;
    if(sheet.getRow(rowIndex) == null)
    {
      row = sheet.createRow(rowIndex);
    }
    else
    {
      row = sheet.getRow(rowIndex);
    }
    row.createCell(0).setCellFormula(test.buildFormula(locatorRowIndex.get(name)));
    // Converts the 0-based locator row to Excel's 1-based A1 row, so locator row 1 becomes M2.
    row.createCell(1).setCellFormula("M"+(locatorRowIndex.get(name)+1));
    row.createCell(2).setCellValue(test.getType());
    row.createCell(3).setCellValue(test.getAttribute());
    row.createCell(4).setCellValue(test.getOperation());
    row.createCell(6).setCellValue(test.getExpected());

    rowIndex++;
  }

  //adds a new test step with a preset test value from observing the webpage
  static void addStepWithValue(TestStep test, Locator locator, String value)
  {
    addStep(test, locator);
    // rowIndex - 1 is the row addStep just wrote.
    sheet.getRow(rowIndex - 1).createCell(7).setCellValue(value);
  }

  //adds a new test step with an expected test result from observing the webpage
  static void addStepWithResult(TestStep test, Locator locator, String value)
  {
    addStep(test, locator);
    sheet.getRow(rowIndex - 1).createCell(5).setCellValue(value);
  }

  private static void addLocator(Locator e)
  {
    //get the element info
    String name = e.getName();

    //add locator and get row reference
    locatorRowIndex.put(name, locatorRow);
    Row row;
    if(sheet.getRow(locatorRow) == null)
    {
      row = sheet.createRow(locatorRow);
    }
    else
    {
      row = sheet.getRow(locatorRow);
    }

    //add name
    row.createCell(12).setCellValue(name);

    //add method
    row.createCell(13).setCellValue(e.getLocatorType());

    //add locator
    row.createCell(14).setCellValue(e.getLocatorValue());

    locatorRow++;
  }

  private static String sanitizeFileName(String fileName)
  {
    // Drops dots and replaces characters that file names may not hold with '-'. For example,
    // "a.b/c" becomes "ab-c".
    fileName = fileName.replace(".", "");
    return fileName.replaceAll("[:\\\\/*?|<>]", "-");
  }

  public static void saveWorkbook()
  {
    try
    {
      //remove any sheets with no tests
      System.out.println(">>> Removing empty sheets");

      XSSFSheet testSheet;
      for(int i = 1; i<workbook.getNumberOfSheets(); i++)
      {
        testSheet = workbook.getSheetAt(i);
        // A sheet with no row 1 (the header only) has no steps.
        if(testSheet.getRow(1) == null) //check if tests in component
        {
          workbook.removeSheetAt(i);
          // Removal shifts later sheets down one index, so the same index is checked again.
          i--;
        }
      }
      if(Generator.runType != Generator.RunType.COMPONENTS)
      {
        //name the component sheets by their index
        for(int i= 1; i<workbook.getNumberOfSheets(); i++)
        {
          workbook.setSheetName(i, "Component "+i);
        }
      }

      System.out.println(">>> Creating excel file");
      //export file to excel
      String fileName = sanitizeFileName(Generator.title).replace(".", " ");
      // Longer names are cut to 47 characters plus "___", giving 50 characters before the
      // extension.
      if(fileName.length() > 50)
      {
        fileName = fileName.substring(0, 47) + "___";
      }
      fileName += ".xlsx";
      // A result such as ".xlsx" from a blank title falls back to test.xlsx.
      if(fileName.startsWith("."))
      {
        fileName = "test.xlsx";
      }

      try(FileOutputStream fop = new FileOutputStream(new File(".", fileName)))
      {
        workbook.write(fop);
      }
      workbook.close();
    }
    catch(Exception e)
    {
      try
      {
        // If anything above throws, the workbook is written again as test.xlsx.
        try(FileOutputStream fop = new FileOutputStream(new File(".", "test.xlsx")))
        {
          workbook.write(fop);
        }
        workbook.close();
      }
      catch(Exception f)
      {
        f.printStackTrace();
      }
    }
  }
}
