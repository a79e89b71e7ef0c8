/*
 * Writes a list of in-memory row maps to a CSV, XLS or MDB file, chosen by the exportType
 * parameter. export reads the parameter map, fixes the column order, creates the parent folder and
 * hands off to one writer. The CSV and XLS writers project each row onto the header list through
 * getRow, while MDB copies a blank database and inserts each whole map. Failures other than
 * ExportException are wrapped in one, and the output stream is closed on every path.
 */
package com.tellevik.export;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * exports rows held in memory (a List of Map) to CSV, XLS or MDB
 * 
 */
public class StaticDataExporter extends BaseDataExporter {

    private static final String DEFAULT_CHARSET = "GBK";

    /**
     * exportType, exportPath and data are read through getParam, so leaving one out fails with
     * that key's name. header, the heading flag and the charset are optional, and data must be a
     * List of Maps.
     */
    public void export(Map params) throws ExportException {
        //param process
        String exportType = (String)getParam(params, "exportType");
        String exportPath = (String)getParam(params, "exportPath");
        List data = (List)getParam(params, "data");
        List header = (List)params.get("header");
        if(header == null){
            // With no header, the columns are the first row's keys in that map's iteration order.
            // Keys that appear only in later rows are then left out of CSV and XLS. An empty data
            // list gives an empty header.
            header = data.isEmpty() ? new ArrayList() : new ArrayList(((Map)data.get(0)).keySet());
        }
        boolean withHead = true;
        if(params.containsKey(SqlExporter.PARAM_WITH_HEAD)){
            // The value is cast to Boolean; when the key is absent the heading row is written.
            withHead = ((Boolean)params.get(SqlExporter.PARAM_WITH_HEAD)).booleanValue();
        }

        //check export path,and make
        File exportFile = new File(exportPath);
        OutputStream out = null;
        try{
            // getAbsoluteFile lets a bare file name resolve against the working directory, so it
            // still has a parent folder. forceMkdir then creates every missing folder on that
            // path.
            FileUtils.forceMkdir(exportFile.getAbsoluteFile().getParentFile());
            // The type is upper-cased before matching, so "csv" and "CSV" both pick this branch.
            if(exportType.toUpperCase().equals("CSV")){
                // Text is encoded as GBK unless the caller passes its own charset.
                String charSet = DEFAULT_CHARSET;
                if(params.containsKey(SqlExporter.PARAM_CHARSET)){
                    charSet = (String)params.get(SqlExporter.PARAM_CHARSET);
                }
                out = new FileOutputStream(exportFile);
                toCsv(data, header, out, withHead, charSet);
            } else if(exportType.toUpperCase().equals("XLS")){
                out = new FileOutputStream(exportFile);
                toXls(data, header, out, withHead);
            } else if(exportType.toUpperCase().equals("MDB")){
                // MDB needs two more parameters and writes through the database library instead of
                // a stream, so out stays null on this path.
                String blankMdb = (String)getParam(params, "blankMdb");
                String mdbTable = (String)getParam(params, "mdbTable");
                toMdb(data, blankMdb, mdbTable, exportFile);
            } else{
                // The message ends with the type exactly as given, e.g. "unsupported export
                // type:dbf".
                String msg = new StringBuffer("unsupported export type:").append(exportType).toString();
                throw new ExportException(msg);
            }
        } catch(ExportException e){
            throw e;
        } catch(Exception e){
            String msg = "failed to export.";
            throw new ExportException(msg, e);
        } finally{
            // closeQuietly also takes the null left by the MDB and unsupported branches, and it
            // ignores errors on close.
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Only a missing key fails, with a message naming it, e.g. "parameter can't be absent:data". A
     * key present but mapped to null returns null.
     */
    private Object getParam(Map params, String name) throws ExportException{
        if(!params.containsKey(name)){
            String msg = new StringBuffer("parameter can't be absent:").append(name).toString();
            throw new ExportException(msg);
        }
        return params.get(name);
    }

    /**
     * Each output row has exactly header.size() cells, and a header name missing from the record
     * gives null in that place. For example, HEADER [商户编号, 商户名, 回扣率] drops the record's 开户银行 and
     * 起用日期 keys.
     */
    private List getRow(Map record, List header){
        List row = new ArrayList();
        for(int i=0;i<header.size();i++){
            row.add(record.get(header.get(i)));
        }
        return row;
    }

    /**
     * newLine ends each row with the platform line separator, and quoting is left to
     * SqlExporter.toCsvLine. The writer is only flushed, not closed, because export owns and
     * closes the stream under it.
     */
    private void toCsv(List data, List header, OutputStream out, boolean withHead, String charSet) throws Exception{
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, charSet));
        if(withHead){
            writer.write(SqlExporter.toCsvLine(header));
            writer.newLine();
        }
        for(int i=0;i<data.size();i++){
            List row = getRow((Map)data.get(i), header);
            writer.write(SqlExporter.toCsvLine(row));
            writer.newLine();
        }
        writer.flush();
    }

    private void toXls(List data, List header, OutputStream out, boolean withHead) throws Exception{
        HSSFWorkbook workbook = new HSSFWorkbook();
        // One sheet named "1". rowCount passes the heading row first, so data starts at row 1 with
        // a heading and at row 0 without one.
        HSSFSheet sheet = workbook.createSheet("1");
        int rowCount = 0;
        if(withHead){
            HSSFRow row = sheet.createRow(rowCount++);
            for(int i=0;i<header.size();i++){
                row.createCell(i).setCellValue(String.valueOf(header.get(i)));
            }
        }
        for(int j=0;j<data.size();j++){
            List dataRow = getRow((Map)data.get(j), header);
            HSSFRow row = sheet.createRow(rowCount++);
            for(int i=0;i<dataRow.size();i++){
                Object value = dataRow.get(i);
                HSSFCell cell = row.createCell(i);
                // Numbers become numeric cells holding a double, and null leaves the cell empty.
                // Anything else becomes toString text, so the String "123451234512341" stays a
                // text cell.
                if(value instanceof Number){
                    cell.setCellValue(((Number)value).doubleValue());
                } else if(value != null){
                    cell.setCellValue(value.toString());
                }
            }
        }
        // The whole workbook is written to the caller's stream in one call, and export closes the
        // stream afterwards.
        workbook.write(out);
    }

    private void toMdb(List data, String blankMdb, String mdbTable, File exportFile) throws Exception{
        //copy the blank database, then add each row to its table
        FileUtils.copyFile(new File(blankMdb), exportFile);
        // The copy replaces exportFile and leaves the template unchanged. addRowFromMap matches
        // map keys to column names, so keys outside any header list are stored too, and columns
        // with no key stay null.
        Database db = DatabaseBuilder.open(exportFile);
        try{
            Table table = db.getTable(mdbTable);
            for(int i=0;i<data.size();i++){
                table.addRowFromMap((Map)data.get(i));
            }
        } finally{
            // Closing in finally releases the database file even if adding a row throws.
            db.close();
        }
    }
}
