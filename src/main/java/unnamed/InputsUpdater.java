package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.text.similarity.LevenshteinDistance;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Matches values scraped from a page (sheet 0 of inputs.xlsx, column 0, row 0 a header) against
 * the observed value in column 7 of each component sheet of TestWorkbook.workbook, and writes the
 * best match into column 5.
 */
public class InputsUpdater
{
  public static boolean matchInputs = false;
  public static String url;

  private static int counter;

  //confidence level when trying to match 2 values in acceptance testing
  private static final double matchThreshold = 0.9;
  private static final double partialThreshold = 0.75;

  InputsUpdater()
  {

  }

  /**
   * When url is "no", fetching is skipped and whatever sheet 0 already holds is used. When
   * fetching fails, the method returns before either workbook is written.
   */
  public static void matchInputs()
  {
    //access inputs.xlsx to get inputs for this test
    try(FileInputStream fip = new FileInputStream(new File("./config/inputs.xlsx"));
        XSSFWorkbook inputsFile = new XSSFWorkbook(fip)) //load inputs, closed on every way out
    {
      boolean fetchSuccessful;

      //if the url is "no", skip fetching expected values altogether
      if(url.equals("no"))
      {
        fetchSuccessful = true;
      }
      else
      {
        fetchSuccessful = fetchExpectedValues(inputsFile); //get inputs from url and add them to inputs.xlsx
      }

      if(!fetchSuccessful)
      {
        return;
      }

      double highestConfidence; //confidence level for best matching expected value
      double confidence; //confidence level for other matching expected values
      String bestInput; //best matched expected value
      XSSFSheet sheet; //temporary variable for sheet
      XSSFSheet expected = inputsFile.getSheetAt(0);

      //iterate through each sheet in test
      for(int i = 1; i < TestWorkbook.workbook.getNumberOfSheets();i++)
      {
        sheet = TestWorkbook.workbook.getSheetAt(i); //get current component sheet

        //iterate through each row in sheet except for headers
        for(int j = 1; j <= sheet.getLastRowNum(); j++)
        {
          // Rows with no column 7 carry no observed value, so there is nothing to match.
          if(sheet.getRow(j) == null || sheet.getRow(j).getCell(7) == null)
          {
            continue;
          }

          //if the expected end test token is found, finish this component
          if(sheet.getRow(j).getCell(7).getStringCellValue().equalsIgnoreCase("end"))
          {
            break;
          }

          highestConfidence = 0;
          String observedValue = sheet.getRow(j).getCell(7).getStringCellValue();
          bestInput = "";
          //iterate through each possible matching input
          for(int k = 1; k <= expected.getLastRowNum(); k++)
          {
            // The first row missing a column 0 cell ends the candidate list, even if later rows
            // exist.
            if(expected.getRow(k) == null || expected.getRow(k).getCell(0) == null)
            {
              break;
            }

            if(expected.getRow(k).getCell(0).getStringCellValue().equals("")) //if no more expected values, stop matching
            {
              break;
            }

            if(expected.getRow(k).getCell(0).getStringCellValue().equalsIgnoreCase("end")) //if no more expected values, stop matching
            {
              break;
            }

            String input = expected.getRow(k).getCell(0).getStringCellValue(); //get current input to match against
            confidence = similarity(input, observedValue); //get similarity score between two text snippets

            //if this is the new best match, update variables
            if(confidence > highestConfidence)
            {
              highestConfidence = confidence;
              bestInput = input;
            }
          }

          //write the expected value for this test if one was found
          writeMatch(i, j, bestInput, highestConfidence);
        }
      }

      //close the file and stream
      fip.close();
      try(FileOutputStream fop = new FileOutputStream(new File("config/inputs.xlsx")))
      {
        inputsFile.write(fop);
      }
      inputsFile.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  //returns similarity of two text snippets on a scale from 0 to 1 using Levenshtein distance algorithm
  private static double similarity(String x, String y)
  {
    //acceptance tests will check for the last word to be the end so we always return a 0
    if(y.equalsIgnoreCase("end"))
    {
      return 0.0;
    }

    // Score is 1 minus edit distance over the longer length. For example, "color" vs "colour"
    // gives distance 1 and length 6, so 1 - 1/6 ≈ 0.83. Two empty strings give 0/0 = NaN, which
    // loses every comparison.
    return 1.0 - (double)new LevenshteinDistance().apply(x, y) / Math.max(x.length(), y.length());
  }

  //adds the accepted value to the test file if it meets threshold score
  private static void writeMatch(int component, int row, String input, double confidenceLevel)
  {
    try
    {
      //clean non-breaking spaces from the matched value
      String value = input.replace('\u00A0', ' ');
      value = value.replace("&nbsp;", " ");
      value = value.trim();

      // A score of 0.9 or more fills Expected and blanks column 7. A score from 0.75 up to 0.9
      // fills Expected but keeps column 7, so 0.83 lands in this second band.
      if(confidenceLevel >= matchThreshold)
      {
        //add the input to test sheet and make sure there is no dummy data there.
        Row current = TestWorkbook.workbook.getSheetAt(component).getRow(row);
        Cell cell;
        if(current.getCell(5) == null)
        {
          cell = current.createCell(5);
        }
        else
        {
          cell = current.getCell(5);
        }
        cell.setCellValue(value);
        current.getCell(7).setCellValue("");
      }
      else if(confidenceLevel >= partialThreshold)
      {
        //add the input to the test sheet but leave the dummy data in place.
        Row current = TestWorkbook.workbook.getSheetAt(component).getRow(row);
        Cell cell;
        if(current.getCell(5) == null)
        {
          cell = current.createCell(5);
        }
        else
        {
          cell = current.getCell(5);
        }
        cell.setCellValue(value);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //an expected value for acceptance testing is added based on a text snippet read from the current webpage
  private static int writeTextRows(Element e, XSSFSheet sheet, int rowCounter)
  {
    Cell cell;
    Row row;
    String text;

    // Own text must contain a letter. Links are skipped here and written by the loop below
    // instead. Each value takes one row in column 0, and the next free row index is returned.
    for(Element h : e.getElementsMatchingOwnText(".*[a-zA-Z].*"))
    {
      //add each possible input to the excel sheet, except if it is a link
      if(h.tagName().equals("a")) { continue; }

      text = h.text();

      if(text.length() > 0)
      {
        row = sheet.createRow(rowCounter);
        cell = row.createCell(0);
        cell.setCellValue(text);
        rowCounter++;
      }
    }

    for(Element link : e.select("a[href]"))
    {
      //check whether the link text is valid and add it to excel sheet
      text = link.text();
      if(text.length() > 0)
      {
        row = sheet.createRow(rowCounter);
        cell = row.createCell(0);
        cell.setCellValue(text);

        rowCounter++;
      }

      //add the absolute link to excel sheet
      text = link.absUrl("href");

      // Every link adds a URL row, even when absUrl yields an empty string.
      row = sheet.createRow(rowCounter);
      cell = row.createCell(0);
      cell.setCellValue(text);

      rowCounter++;
    }

    return rowCounter;
  }

  //add all expected values to the inputs.xlsx excel workbook
  private static boolean fetchExpectedValues(XSSFWorkbook inputsFile)
  {
    try
    {
      System.out.println(">>> Getting HTML");
      //render the page with selenium
      BrowserSetup.getInstance().setupDriver();
      System.setProperty("webdriver.chrome.args", "--disable-logging");
      System.setProperty("webdriver.chrome.silentOutput", "true");
      ChromeOptions options = new ChromeOptions();
      options.setHeadless(true);
      // Headless Chrome renders the page so content produced by scripts is present in the page
      // source.
      WebDriver chromeBrowser = new ChromeDriver(options);

      Document doc;
      try
      {
        chromeBrowser.get(url);
        doc = Jsoup.parse(chromeBrowser.getPageSource(), url);
      }
      finally
      {
        // The source is captured before the browser and its driver quit, which they do on failure too.
        chromeBrowser.quit();
      }

      System.out.println(">>> Success! Getting expected values");

      //clear the inputs.xlsx file
      inputsFile.removeSheetAt(0);

      //initialize this sheet and write header values
      XSSFSheet sheet = inputsFile.createSheet("Inputs");

      Row row = sheet.createRow(0);
      Cell cell = row.createCell(0);
      cell.setCellValue("Expected Values");

      Elements tableRows;
      // Row 0 holds the header, so values start at row 1.
      int rowCounter = 1;
      for(Element component: doc.select("table")) //read the potential values from the components into variable
      {
        tableRows = component.select("tr");
        for(Element tableRow: tableRows)
        {
          Elements cells = tableRow.select("td");

          // The td count decides which cell holds the value. Rows with any other count are
          // ignored.
          if(cells.size() == 3) //rows with 3 cells hold the value in the third cell
          {
            rowCounter = writeTextRows(cells.get(2), sheet, rowCounter);
          }
          else if(cells.size() == 2) //rows with 2 cells hold the value in the second cell
          {
            Element valueHolder = cells.get(1);
            // Two-cell rows with no text in the value cell are skipped. Three-cell rows are always
            // passed on.
            if(valueHolder.text().length() > 0)
            {
              rowCounter = writeTextRows(valueHolder, sheet, rowCounter);
            }
          }
        }
      }

      //write all changes to the inputs file
      try(FileOutputStream fop = new FileOutputStream(new File("config/inputs.xlsx")))
      {
        inputsFile.write(fop);
      }

      return true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
}
