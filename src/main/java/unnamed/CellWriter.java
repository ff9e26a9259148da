package unnamed;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the cells of the generated workbook that need more than a value.
 */
public class CellWriter
{
  CellWriter()
  {

  }

  //creates the cell in the given column of the row and returns it
  public static Cell createCell(Row row, int column)
  {
    return row.createCell(column);
  }

  //writes a header in bold and widens its column to fit the text
  public static void writeHeader(XSSFWorkbook workbook, XSSFSheet sheet, Cell cell, String text)
  {
    XSSFFont font = workbook.createFont();
    font.setBold(true);
    XSSFCellStyle style = workbook.createCellStyle();
    style.setFont(font);

    cell.setCellStyle(style);
    cell.setCellValue(text);

    //column width is counted in 1/256ths of a character, with room for two more characters
    sheet.setColumnWidth(cell.getColumnIndex(), (text.length() + 2) * 256);
  }
}
