/*
 * Runs the real program in a separate Java process inside a fresh temporary folder for each test,
 * types its console answers into standard input, then opens the workbooks it writes with Apache
 * POI and compares cells as strings. copyConfig runs before every test, so a test that edits
 * config/flags.properties or config/inputs.xlsx must do so before calling run. run stores the
 * merged console output in a field that the switch test reads afterwards. The page, open, cell and
 * column helpers turn test resources into file URLs and sheet columns into lists that can be
 * compared with a single assertion.
 */
package main.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as a user does, in a folder holding a copy of config/, answers its prompts
 * and reads back the workbook it writes.
 */
class GeneratorTest
{
  /**
   * JUnit gives each test its own empty folder, so workbooks and config edits never carry from one
   * test to the next.
   */
  @TempDir
  Path folder;

  /**
   * Set by run; because the error stream is merged, it holds both standard output and standard
   * error of the last run.
   */
  private String output;

  //column 5 of the page's sheet when no expected values are matched
  private static final List<String> RESULTS = List.of("", "", "", "", "", "logo.png", "", "", "no", "", "",
          "yes", "", "", "no");

  @BeforeEach
  void copyConfig() throws IOException
  {
    // Only files at the top level of the project's config folder are copied; new File("config") is
    // resolved against the directory the tests are started in.
    Files.createDirectory(folder.resolve("config"));
    for(File file : new File("config").listFiles())
    {
      Files.copy(file.toPath(), folder.resolve("config").resolve(file.getName()));
    }
  }

  @Test
  void pageRunWritesTheStepsOfThePage() throws Exception
  {
    String url = page("page.html");
    // The answers are the URL, the run type and "n", so no expected values are matched and no
    // fourth prompt is answered.
    assertEquals(0, run(url, "page", "n"));

    try(XSSFWorkbook workbook = open("Acme Home.xlsx"))
    {
      XSSFSheet config = workbook.getSheet("config");
      assertEquals("homeURL", cell(config.getRow(0), 0));
      assertEquals(url, cell(config.getRow(0), 1));

      XSSFSheet sheet = workbook.getSheet("Component 1");
      // Reading starts at row 1, so row 0 of the sheet is not compared.
      assertEquals(List.of("title", "attribute", "text", "text", "text", "attribute", "link", "compare text",
              "is displayed", "scroll to element", "click", "is displayed", "scroll to element", "click",
              "is displayed"), column(sheet, 2, 1));
      assertEquals("Acme Home", cell(sheet.getRow(1), 7));
      assertEquals("Acme products and services", cell(sheet.getRow(2), 7));
      assertEquals("Welcome to Acme!", cell(sheet.getRow(3), 7));
      assertEquals(new File("src/test/resources/about.html").getAbsoluteFile().toURI().toString(),
              cell(sheet.getRow(7), 7));
      assertEquals("About us", cell(sheet.getRow(8), 7));
      //the compare-text step shares the link's locator row
      assertEquals("M8", cell(sheet.getRow(8), 1));
      // Column 12 is Excel column M, and row index 7 is Excel row 8, the cell that the M8 formula
      // one row below points to.
      assertEquals("Link: About us html > body > a", cell(sheet.getRow(7), 12));
      assertEquals(RESULTS, column(sheet, 5, 1));
    }
  }

  @Test
  void componentsRunKeepsTheIdsOfTheElements() throws Exception
  {
    assertEquals(0, run(page("components.html"), "components", "n"));

    //a page without a title gives test.xlsx
    try(XSSFWorkbook workbook = open("test.xlsx"))
    {
      List<String> names = new ArrayList<>();
      workbook.forEach(sheet -> names.add(sheet.getSheetName()));
      //a child with one step keeps its sheet, a child with none has no sheet; an id excel refuses
      //is made safe, and one that repeats an earlier name once cut to 31 characters takes the default
      assertEquals(List.of("config", "header", "main", "footer", "news letter",
              "shopify-section-template--15492", "Sheet7"), names);
    }
  }

  @Test
  void switchOnStopsTheProgram() throws Exception
  {
    // This replaces the copied flags file; with MAIN_SWITCH set to true, the test expects exit
    // status 1 and no workbook at all.
    Files.writeString(folder.resolve("config/flags.properties"), "MAIN_SWITCH=true\nGEN_SWITCH=false\n");

    assertEquals(1, run(page("components.html"), "page", "n"));
    assertTrue(output.contains("UNSUPPORTED VERSION"));
    try(var files = Files.list(folder))
    {
      assertFalse(files.anyMatch(file -> file.toString().endsWith(".xlsx")));
    }
  }

  @Test
  void matchingFetchesExpectedValuesAndFillsTheCloseOnes() throws Exception
  {
    // The fourth answer is the page holding the expected values, so config/inputs.xlsx in the
    // temporary folder is rebuilt from it.
    assertEquals(0, run(page("page.html"), "page", "y", page("acceptance.html")));

    try(XSSFWorkbook inputs = open("config/inputs.xlsx"))
    {
      assertEquals(List.of("Expected Values", "Welcome to Acme!", "Questions one!", "Read the terms",
              new File("src/test/resources/terms.html").getAbsoluteFile().toURI().toString()),
              column(inputs.getSheetAt(0), 0, 0));
    }
    try(XSSFWorkbook workbook = open("Acme Home.xlsx"))
    {
      XSSFSheet sheet = workbook.getSheet("Component 1");
      //scores 1: Expected is filled and the observed value blanked
      assertEquals("Welcome to Acme!", cell(sheet.getRow(3), 5));
      assertEquals("", cell(sheet.getRow(3), 7));
      //scores 0.86: Expected is filled and the observed value kept
      assertEquals("Questions one!", cell(sheet.getRow(4), 5));
      assertEquals("Question one", cell(sheet.getRow(4), 7));
      //"About us" scores below 0.75
      assertEquals("", cell(sheet.getRow(8), 5));
    }
  }

  @Test
  void matchingStopsAtTheEndRow() throws Exception
  {
    // This writes its own inputs file over the copied one; the "end" row sits between the two
    // values.
    try(XSSFWorkbook inputs = new XSSFWorkbook();
        OutputStream file = Files.newOutputStream(folder.resolve("config/inputs.xlsx")))
    {
      XSSFSheet sheet = inputs.createSheet("Inputs");
      List<String> values = List.of("Expected Values", "Welcome to Acme!", "end", "Answer one texts");
      for(int i = 0; i < values.size(); i++)
      {
        sheet.createRow(i).createCell(0).setCellValue(values.get(i));
      }
      inputs.write(file);
    }

    // Answering "no" to the last prompt makes the program read config/inputs.xlsx instead of
    // fetching a page.
    assertEquals(0, run(page("page.html"), "page", "y", "no"));

    try(XSSFWorkbook workbook = open("Acme Home.xlsx"))
    {
      XSSFSheet sheet = workbook.getSheet("Component 1");
      assertEquals("Welcome to Acme!", cell(sheet.getRow(3), 5));
      // "Answer one texts" would be close to this observed value, but it lies after "end", so
      // Expected stays empty.
      assertEquals("Answer one text", cell(sheet.getRow(5), 7));
      assertEquals("", cell(sheet.getRow(5), 5));
    }
  }

  @Test
  void failedFetchLeavesInputsAndWritesTheWorkbook() throws Exception
  {
    // The bytes are read before the run so the file can be compared byte for byte after the failed
    // fetch.
    byte[] inputs = Files.readAllBytes(folder.resolve("config/inputs.xlsx"));

    assertEquals(0, run(page("page.html"), "page", "y", "not a url"));

    assertArrayEquals(inputs, Files.readAllBytes(folder.resolve("config/inputs.xlsx")));
    try(XSSFWorkbook workbook = open("Acme Home.xlsx"))
    {
      // The Expected column matches the run without matching, so the failed fetch changed none of
      // the steps.
      assertEquals(RESULTS, column(workbook.getSheet("Component 1"), 5, 1));
    }
  }

  private static String page(String name)
  {
    // The URI is absolute because the child process runs in the temporary folder, not in the
    // project directory.
    return Path.of("src/test/resources", name).toAbsolutePath().toUri().toString();
  }

  //runs the program in the folder with one answer a line and returns its exit status
  private int run(String... answers) throws Exception
  {
    Path log = folder.resolve("output.txt");
    // The child uses the same Java binary and class path as the test JVM; its working directory is
    // the temporary folder, so ./config and the saved workbook both resolve there.
    Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "main.java.Generator")
            .directory(folder.toFile())
            .redirectErrorStream(true)
            .redirectOutput(log.toFile())
            .start();
    try(OutputStream input = process.getOutputStream())
    {
      // Each answer ends with a newline for one nextLine call; closing the stream ends the child's
      // input.
      input.write((String.join("\n", answers) + "\n").getBytes());
    }
    // waitFor returns false if the program is still running after 120 seconds, which fails the
    // test before exitValue is read.
    assertTrue(process.waitFor(120, TimeUnit.SECONDS));
    output = Files.readString(log);
    return process.exitValue();
  }

  private XSSFWorkbook open(String name) throws IOException
  {
    try(InputStream file = Files.newInputStream(folder.resolve(name)))
    {
      // The constructor reads the whole stream, so the workbook stays usable after the stream is
      // closed.
      return new XSSFWorkbook(file);
    }
  }

  private static String cell(Row row, int column)
  {
    Cell cell = row.getCell(column);
    if(cell == null)
    {
      return "";
    }
    // A missing cell reads as "", and a formula cell gives its formula text rather than a computed
    // value; any other non-string cell is not expected here.
    return cell.getCellType() == CellType.FORMULA ? cell.getCellFormula() : cell.getStringCellValue();
  }

  //the values of one column from the first row given
  private static List<String> column(XSSFSheet sheet, int column, int firstRow)
  {
    List<String> values = new ArrayList<>();
    // getLastRowNum is inclusive, and every row up to it is assumed to exist.
    for(int i = firstRow; i <= sheet.getLastRowNum(); i++)
    {
      values.add(cell(sheet.getRow(i), column));
    }
    return values;
  }
}
