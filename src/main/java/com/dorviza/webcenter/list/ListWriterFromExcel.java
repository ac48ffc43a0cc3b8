/*
 * Opens the workbook read-only, picks the sheet by the data locator and takes its first row as the
 * header. readInputDocProps returns the header's names when the list is set up. readRows maps each
 * later row's cells onto those names by position.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads a list's rows from an Excel document (.xls or .xlsx): the sheet the data locator names, or
 * the first when it is empty; its first row names the columns, and each row below is a row.
 */
public class ListWriterFromExcel extends ListWriter {

    public ListWriterFromExcel(WcList list) {
        super(list);
    }

    /**
     * @return the column names of the sheet; a name given twice is refused
     */
    public Vector<String> readInputDocProps(AppContext ctx, File doc, String docVersionID, String dataLocator) throws Exception {
        try (Workbook workbook = WorkbookFactory.create(doc, null, true)) {
            Vector<String> columns = new Vector<>();
            for (String column : header(sheet(workbook, dataLocator))) {
                // The repeat check comes before the empty check, and empty names are never kept,
                // so only a repeated non-empty name is refused. The check heeds case.
                if (columns.contains(column)) {
                    throw new IllegalArgumentException("There are two columns with the name " + column + " in document version " + docVersionID);
                }
                if (!column.isEmpty()) {
                    columns.add(column);
                }
            }
            return columns;
        }
    }

    @Override
    protected List<Map<String, String>> readRows(File doc) throws Exception {
        try (Workbook workbook = WorkbookFactory.create(doc, null, true)) {
            Sheet sheet = sheet(workbook, list.getDataLocator());
            List<String> header = header(sheet);
            DataFormatter formatter = new DataFormatter();
            List<Map<String, String>> rows = new ArrayList<>();
            // Starts below the header row. Rows the sheet does not hold come back null and are
            // skipped.
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                Map<String, String> values = new HashMap<>();
                // Cells are matched to header names by position. A cell beyond the header's width
                // is dropped, and every row gets a key for each header name.
                for (int c = 0; c < header.size(); c++) {
                    values.put(header.get(c).toLowerCase(), formatter.formatCellValue(row.getCell(c)));
                }
                rows.add(values);
            }
            return rows;
        }
    }

    private static Sheet sheet(Workbook workbook, String dataLocator) throws InvalidFilterParameter {
        // A null or empty locator means the first sheet. Otherwise it means the sheet of exactly
        // that name, which is null when no sheet has it.
        Sheet sheet = dataLocator == null || dataLocator.isEmpty() ? workbook.getSheetAt(0) : workbook.getSheet(dataLocator);
        if (sheet == null) {
            throw new InvalidFilterParameter("The sheet " + dataLocator + " does not exist in the Excel file!");
        }
        return sheet;
    }

    private static List<String> header(Sheet sheet) {
        List<String> header = new ArrayList<>();
        Row row = sheet.getRow(sheet.getFirstRowNum());
        DataFormatter formatter = new DataFormatter();
        // getLastCellNum is one past the last cell's index, so a header in columns A to C gives c
        // = 0, 1, 2. When there is no header row, no names are read.
        for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
            header.add(formatter.formatCellValue(row.getCell(c)).trim());
        }
        return header;
    }
}
