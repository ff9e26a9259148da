package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Turns parsed page elements into test steps on the sheet TestWorkbook is currently filling.
 */
public class ElementChecks
{
  ElementChecks()
  {

  }

  //checks the source of all images on the page
  public static void checkImages(Element body)
  {
    Elements images = body.getElementsByTag("img");
    String name;
    String cssSelector;
    String src;
    int lastSlash;

    //iterate through all images on the page
    for (Element img : images)
    {
      cssSelector = img.cssSelector();

      //determine whether the image has a class with a name
      if(img.className() != null && img.className().length() > 0)
      {
        name = img.className() + ": " + cssSelector;
      }
      else //apply generic name to the element
      {
        name = "Image: " + cssSelector;
      }

      //strip the noscript part from the locator for this element
      if(cssSelector.contains("noscript"))
      {
        cssSelector = cssSelector.substring(0, cssSelector.indexOf("noscript"));
        cssSelector += "img";
      }

      //see if there is a source attribute
      if (img.hasAttr("src"))
      {
        src = img.attr("src");
        lastSlash = src.lastIndexOf("/");

        //ensure src ends in a text value
        if(lastSlash < src.length()-1)
        {
          src = src.substring(lastSlash+1);

          //add a test for the source value of this element
          TestWorkbook.addStepWithResult(new TestStep(name, "attribute",
                  "src", "contains", ""),
                  new Locator(name, "css selector", cssSelector), src);
        }
      }
    }
  }

  //should catch most of the normal text elements (other than text nested in links) on the page
  public static void checkText(Element body)
  {
    String name;

    // Values go to column 7 so InputsUpdater can match them against scraped values. Links are left
    // to checkLinks.
    for(Element h : body.getElementsMatchingOwnText(".*[a-zA-Z].*"))
    {
      //check whether this text is a link or not. Links will be handled separately
      if(h.tagName().equals("a")) { continue; }

      name = describeElement(h);

      //add a test to check the text of this element
      TestWorkbook.addStepWithValue(new TestStep(name, "text", "", "equals", ""),
              new Locator(name, "css selector", h.cssSelector()), h.text());
    }
  }

  //if element has id or class, return the appropriate marker. Otherwise return text selector
  private static String describeElement(Element e)
  {
    String name;
    // An id wins over class. The id alone becomes the name, and therefore the locator key.
    if(e.id() != null && e.id().length() > 0) //determine whether the element has an ID
    {
      name = e.id();
    }
    else if(e.className() != null && e.className().length() > 0) //otherwise determine whether it has a class
    {
      name = e.className() + ": " + e.cssSelector();
    }
    else //default to the css selector
    {
      name = "Text: " + e.cssSelector();
    }
    return name;
  }

  //this checks any links on the page for absolute URL and checks to be sure that the text reflects the correct page
  public static void checkLinks(Element body)
  {
    Elements links = body.select("a[href]");

    String name;

    //iterate through all links on the page
    for (Element l : links)
    {
      // Text and selector together keep different links from sharing a locator row.
      name = "Link: "+l.text()+" "+l.cssSelector();

      //check the target url of this link
      Locator locator = new Locator(name, "css selector", l.cssSelector());
      TestWorkbook.addStepWithValue(new TestStep(name, "link", "", "equals", ""),
              locator, l.absUrl("href"));

      //check if text is correct
      if(l.text() != null && l.text().length() > 0) //make sure link is normal link
      {
        // This step uses the same name, so it reuses the locator row written for the link step.
        TestWorkbook.addStepWithValue(new TestStep(name, "compare text"),
                locator, l.text());
      }
    }
  }

  //checks elements that must be clicked on to be seen (collapsible elements)
  public static boolean checkAccordion(Element body)
  {
    try
    {
      Elements accordions = body.getElementsByClass("cmp-accordion");
      if(accordions.size() == 0) //no accordion on this page
      {
        return false;
      }

      String name;
      String cssSelector;
      List<Locator> accordionItems = new ArrayList<>();

      //view each accordion
      for (Element a : accordions)
      {
        //iterate through accordion items
        Elements accordionItem = a.getElementsByClass("cmp-accordion__item");
        List<Element> paragraphs;
        for (Element ai : accordionItem)
        {
          paragraphs = ai.getElementsByTag("p");
          if(paragraphs.size() > 0) //only add a test if the item has a paragraph
          {
            //we'll check to ensure this text does not show while the accordion is hidden
            Locator locator;

            Element p = paragraphs.get(0);
            name = describeElement(p);
            cssSelector = p.cssSelector();
            locator = new Locator(name, "css selector", cssSelector);
            TestWorkbook.addStepWithResult(new TestStep(name, "is displayed","F"),
                    locator, "no");

            //save the locator for later comparison in its shown state
            accordionItems.add(locator);
          }
          //clicking on the title button will expose the description text
          List<Element> titles = ai.getElementsByClass("cmp-accordion__title");
          for (Element s : titles)
          {
            name = describeElement(s);
            cssSelector = s.cssSelector();
            Locator locator = new Locator(name, "css selector", cssSelector);
            TestWorkbook.addStep(new TestStep(name, "scroll to element","F"),
                    locator);
            TestWorkbook.addStep(new TestStep(name, "click", "F"),
                    locator);
          }

          //ensure all text blocks are now visible
          for(Locator locator:accordionItems)
          {
            TestWorkbook.addStepWithResult(new TestStep(locator.getName(), "is displayed","F"),
                    locator, "yes");
          }
          // Cleared per item so each item's "yes" check covers only its own paragraph.
          accordionItems.clear(); //clear list of locators for the next set of elements
        }
      }
      return true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  //checks elements that must be clicked on to be seen (collapsible elements)
  public static void checkAccordionItems(Element body)
  {
    Elements accordions;
    try
    {
      accordions = body.getElementsByClass("cmp-accordion");

      //view each accordion
      String name;
      String cssSelector;
      Element e;

      for (Element a : accordions)
      {
        //iterate through accordion items
        Elements accordionItem = a.getElementsByClass("cmp-accordion__item");
        List<Element> paragraphs;
        for (Element ai : accordionItem)
        {
          //clicking on the title button will expose the description text
          List<Element> titles = ai.getElementsByClass("cmp-accordion__title");
          for(Element s: titles)
          {
            name = describeElement(s);
            cssSelector = s.cssSelector();
            Locator locator = new Locator(name, "css selector", cssSelector);
            TestWorkbook.addStep(new TestStep(name, "scroll to element","F"),
                    locator);
            TestWorkbook.addStep(new TestStep(name, "click", "F"),
                    locator);
          }
          paragraphs = ai.getElementsByTag("p");
          if(paragraphs.size() > 0) //only add a test if the item has a paragraph
          {
            Locator locator;

            e = paragraphs.get(0);
            name = describeElement(e);
            cssSelector = e.cssSelector();
            locator = new Locator(name, "css selector", cssSelector);
            TestWorkbook.addStepWithResult(new TestStep(name, "is displayed","F"),
                    locator, "no");

          }
        }
      }
    }
    catch(Exception f)
    {
      f.printStackTrace();
    }
  }
}
