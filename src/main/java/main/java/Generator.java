package main.java;

import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import unnamed.BrowserSetup;
import unnamed.ElementChecks;
import unnamed.InputsUpdater;
import unnamed.TestWorkbook;

/**
 * The program's start. Asks for the page and the kind of run on the console, renders the page in
 * headless Chrome and writes its test workbook into the folder it is started in.
 */
public class Generator
{
  public static String URL; //page to test
  public static String title; //title of the page
  public static String meta; //meta description of the page
  public static RunType runType;

  public enum RunType
  {
    COMPONENTS,
    PAGE
  }

  public static void main(String[] args)
  {
    Scanner input = new Scanner(System.in);

    System.out.println("URL of the page to test:");
    URL = input.nextLine().trim();

    System.out.println("Run type (page or components):");
    //any answer other than components is a page run
    runType = input.nextLine().trim().equalsIgnoreCase("components") ? RunType.COMPONENTS : RunType.PAGE;

    System.out.println("Match expected values? (y/n):");
    InputsUpdater.matchInputs = input.nextLine().trim().equalsIgnoreCase("y");
    if(InputsUpdater.matchInputs)
    {
      System.out.println("URL of the page holding expected values, or no to use config/inputs.xlsx:");
      InputsUpdater.url = input.nextLine().trim();
    }

    //render the page with selenium so content produced by scripts is present
    System.out.println(">>> Getting HTML");
    BrowserSetup.getInstance().setupDriver();
    ChromeOptions options = new ChromeOptions();
    options.setHeadless(true);
    WebDriver chromeBrowser = new ChromeDriver(options);
    Document doc;
    try
    {
      chromeBrowser.get(URL);
      //the page url as base URI lets checkLinks write absolute links
      doc = Jsoup.parse(chromeBrowser.getPageSource(), URL);
    }
    finally
    {
      chromeBrowser.quit();
    }

    title = doc.title();
    meta = doc.select("meta[name=description]").attr("content");

    TestWorkbook.initWorkbook();
    if(runType == RunType.COMPONENTS)
    {
      //one sheet for each child element of body, named by its id
      for(Element component : doc.body().children())
      {
        TestWorkbook.createTestSheet(component.id());
        checkElement(component);
      }
    }
    else
    {
      TestWorkbook.createTestSheet("");
      checkElement(doc.body());
    }

    if(InputsUpdater.matchInputs)
    {
      InputsUpdater.matchInputs();
    }
    TestWorkbook.saveWorkbook();
  }

  //adds the test steps for one sheet's element
  private static void checkElement(Element element)
  {
    ElementChecks.checkText(element);
    ElementChecks.checkImages(element);
    ElementChecks.checkLinks(element);
    if(ElementChecks.checkAccordion(element))
    {
      ElementChecks.checkAccordionItems(element);
    }
  }
}
