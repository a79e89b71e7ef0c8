/*
 * Exports the rows of a SQL query, or of a result set the caller passes in, to a CSV, XLS, XLSX or
 * DBF file, and returns a preview page of rows with an optional total row count. Both public entry
 * points read a loosely typed parameter map, take the query text from a literal or from a file,
 * and obtain a connection from the inherited getConnection only when no result set was supplied.
 * Row values flow from getRow, which picks a JDBC getter per column type, into the per-format
 * writers. The writers' casts rely on that mapping: DECIMAL/NUMERIC as BigDecimal, INTEGER as
 * Integer, and DATE/TIME/TIMESTAMP as Timestamp. Header rows come from the column names in the
 * result set metadata.
 */
package com.tellevik.export;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Declares no instance fields of its own, so the behaviour of a call depends only on the params
 * map and on the inherited getConnection.
 */
public class SqlExporter extends BaseDataExporter{

    /**
     * Keys of the params map read by export and preview. A resultSet entry takes precedence over
     * both sql and sqlFile, because the query is run only when no result set was given; sql in
     * turn takes precedence over sqlFile.
     */
    public static final String PARAM_SQL = "sql";

    public static final String PARAM_SQL_FILE = "sqlFile";

    /**
     * When absent, the SQL file is read as UTF-8.
     */
    public static final String PARAM_SQL_FILE_CHARSET = "sqlFileCharset";

    public static final String PARAM_RESULT_SET = "resultSet";

    /**
     * Must map to a Boolean, or parameter processing fails; when absent, a header row is written.
     */
    public static final String PARAM_WITH_HEAD = "withHead";

    /**
     * Used only for CSV; when absent, BufferedWriter.newLine writes the platform line separator.
     */
    public static final String PARAM_LINE_SEPARATOR = "lineSeparator";

    /**
     * Must map to a Long; an Integer value throws ClassCastException, which becomes "parameter
     * processing failed.".
     */
    public static final String PARAM_TOTAL_COUNT_LIMIT = "totalCountLimit";

    /**
     * Used only for CSV output; DBF output sets its character set name directly on its writer.
     */
    public static final String PARAM_CHARSET = "charSet";

    /**
     * start is the number of rows skipped before the page: with start 3, the first row returned is
     * the 4th.
     */
    public static final int DEFAULT_PREVIEW_START = 0;

    /**
     * A count of zero or below removes the per-page limit; only MAX_PREVIEW_COUNT then bounds the
     * page.
     */
    public static final int DEFAULT_PREVIEW_COUNT = 100;

    /**
     * A value of -1 disables the check, because getTotalCount enforces a limit only when it is
     * greater than 0.
     */
    private static final long DEFAULT_TOTAL_COUNT_LIMIT = -1;

    private static final String DEFAULT_CHARSET = "GBK";

    /**
     * A preview that adds a row while already holding this many rows fails as a whole; it is not
     * truncated.
     */
    private static final int MAX_PREVIEW_COUNT = 1000000;

    private static Log log = LogFactory.getLog(SqlExporter.class);

    /**
     * 获取SQL
     * @param sqlFile
     * @param charset
     * @return
     * @throws Exception
     */
    private String getSqlFromFile(String sqlFile,String charset) throws Exception{
        // A relative path resolves against the process working directory, and the whole file
        // content is returned unchanged as the SQL text.
        File file = new File(sqlFile);
        if(file.exists()){
            String content = FileUtils.readFileToString(file,charset);
            return content;
        } else{
            // Callers rethrow an ExportException as is, so this message reaches the caller
            // unwrapped; an IOException from the read is instead wrapped as "parameter processing
            // failed.".
            String msg = new StringBuffer("file doesn't exits:").append(sqlFile).toString();
            throw new ExportException(msg);
        }
    }

    /**
     * Works in three phases. First the parameters are checked; any failure other than
     * ExportException, such as a wrongly typed value, becomes "parameter processing failed.". Then
     * the target's parent folder is created. Finally the result set is obtained, the file is
     * opened and the export is dispatched on exportType. Every result set it ends up holding,
     * including one passed in by the caller, is closed in the finally block, as is the output
     * stream.
     */
    public void export(Map params) throws ExportException {
        //param process
        String exportType = null;
        String exportPath = null;
        ResultSet rs = null;
        String sql = null;
        boolean withHead = true;
        try{
            // exportType and exportPath are required; the check uses containsKey, so a key that is
            // present but mapped to null passes this check.
            if(!params.containsKey("exportType")){
                String msg = "parameter can't be absent:exportType";
                throw new ExportException(msg);
            }
            exportType = (String)params.get("exportType");
            if(!params.containsKey("exportPath")){
                String msg = "parameter can't be absent:exportPath";
                throw new ExportException(msg);
            }
            exportPath = (String)params.get("exportPath");
            // A supplied result set is used as is; its cursor position decides which rows get
            // exported.
            if(params.containsKey(PARAM_RESULT_SET)){
                rs = (ResultSet)params.get(PARAM_RESULT_SET);
            }
            if(params.containsKey(PARAM_SQL)){
                sql = (String)params.get(PARAM_SQL);
            } else if(params.containsKey(PARAM_SQL_FILE)){
                String charset = "UTF-8";
                if(params.containsKey(PARAM_SQL_FILE_CHARSET)){
                    charset = (String)params.get(PARAM_SQL_FILE_CHARSET);
                }
                String sqlFile = (String)params.get(PARAM_SQL_FILE);
                sql = this.getSqlFromFile(sqlFile, charset);
            }
            //both of them are absent,wrong!
            if(rs == null && sql == null){
                String msg = "result set and sql are both absent.";
                throw new ExportException(msg);
            }
            if(params.containsKey(PARAM_WITH_HEAD)){
                // The value must be a Boolean; a String such as "false" throws ClassCastException
                // and is reported as a parameter failure.
                withHead = ((Boolean)params.get(PARAM_WITH_HEAD)).booleanValue();
            } 

        } catch(Exception e){
            if(e instanceof ExportException){
                throw (ExportException)e;
            } else{
                String msg = "parameter processing failed.";
                throw new ExportException(msg, e);
            }
        }

        //check download path,and make
        File exportFile = new File(exportPath).getAbsoluteFile();
        if(!exportFile.getParentFile().exists()){
            try {
                // forceMkdir creates every missing ancestor folder, not only the last one.
                FileUtils.forceMkdir(exportFile.getParentFile());
            } catch (Exception e) {
                String msg = new StringBuffer("failed to make folder:").append(exportFile.getParentFile()).toString();
                throw new ExportException(msg, e); 
            }
        }

        //get result set and output stream, then export
        Connection conn = null;
        Statement stmt = null;
        OutputStream out = null;
        try{
            //(1)get result set
            if(rs == null){
                // Only reached when no result set was supplied. A forward-only, read-only cursor
                // is enough, because each format reads the rows once, in order.
                conn = this.getConnection();
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
                // execute returns true only when the first result is a result set, so rs is
                // assigned only in that case.
                if(stmt.execute(sql)){
                    rs = stmt.getResultSet();
                }
            }

            //(2)get output stream
            out = new FileOutputStream(exportFile);

            //(3)export
            if(exportType.toUpperCase().equals("CSV")){
                String lineSeparator = null;
                if(params.containsKey(PARAM_LINE_SEPARATOR)){
                    lineSeparator = (String)params.get(PARAM_LINE_SEPARATOR); 
                }
                String charSet = DEFAULT_CHARSET;
                if(params.containsKey(PARAM_CHARSET)){
                    charSet = (String)params.get(PARAM_CHARSET);
                }
                toCsv(rs, out, withHead, lineSeparator,charSet);
            } else if(exportType.toUpperCase().equals("XLS")){
                // XLS output goes through the POI HSSF writer.
                toXls2(rs, out, withHead);
            } else if(exportType.toUpperCase().equals("XLSX")){
                toXlsx(rs, out, withHead);
            }else if(exportType.toUpperCase().equals("DBF")){
                toDbf(rs, out, withHead);
            } else{
                // By the time this is reached, the file has been opened and the query run, so an
                // empty file remains at exportPath.
                String msg = new StringBuffer("unsupported export type:").append(exportType).toString();
                throw new ExportException(msg);
            }

        } catch(Throwable t){
            if(t instanceof ExportException){
                throw (ExportException)t;
            } else{
                String msg = "failed to export.";
                throw new ExportException(msg,t);
            }
        } finally{
            // Each resource closes inside its own try, in the order statement, result set,
            // connection, output stream, so a failing close is only logged and the later closes
            // still run.
            try {
                if(stmt != null){
                    stmt.close();
                    rs.close();
                }
            } catch (Exception e) {
                String msg = "failed to close statement.";
                log.error(msg, e);
            }
            try {
                // This also closes a result set the caller passed in, so the caller cannot read
                // from it again after export returns.
                if(rs != null){
                    rs.close();
                }
            } catch (Exception e) {
                String msg = "failed to close resultset.";
                log.error(msg, e);
            }
            try {
                if(conn != null && !conn.isClosed()){
                    conn.close();
                }
            } catch (Exception e) {
                String msg = "failed to close db connection.";
                log.error(msg, e);
            }
            try {
                if(out != null){
                    out.close();
                }
            } catch (Exception e) {
                String msg = "failed to close output stream.";
                log.error(msg, e);
            }
        }
    }

    /**
     * Writes the optional header line, then one line per row, each followed by lineSeparator or,
     * when that is null, by the platform separator. An unknown charSet name fails at writer
     * creation and is reported as "failed to export as CSV.".
     */
    private void toCsv(ResultSet rs, OutputStream out, boolean withHead,String lineSeparator,String charSet) throws ExportException{
        BufferedWriter writer = null;
        try{
            // The writer is never closed here; the underlying stream is closed by export.
            writer = new BufferedWriter(new OutputStreamWriter(out, charSet));
            if(withHead){
                List header = getHeader(rs);
                writer.write(toCsvLine(header));
                if(lineSeparator != null){
                    writer.write(lineSeparator);
                } else{
                    writer.newLine();
                }
            }
            while(rs.next()){
                List row = getRow(rs); 
                writer.write(toCsvLine(row));
                if(lineSeparator != null){
                    writer.write(lineSeparator);
                } else{
                    writer.newLine();
                }
            }
            // The flush is required: BufferedWriter holds text in memory, and export closes only
            // the raw stream, so without it the last buffered lines would be lost.
            writer.flush();
        } catch (Exception e) {
            String msg = "failed to export as CSV.";
            throw new ExportException(msg, e);
        }
    }

    /**
     * one CSV line: a value holding a comma, quote or line break is quoted, null is empty
     */
    static String toCsvLine(List values){
        List cells = new ArrayList();
        for(int i=0;i<values.size();i++){
            Object value = values.get(i);
            cells.add(value == null ? "" : StringEscapeUtils.escapeCsv(value.toString()));
        }
        // An empty list yields an empty string, so a row with no columns still produces a line
        // separator in toCsv.
        return StringUtils.join(cells.iterator(), ",");
    }

    /**
     * Builds a JExcelApi workbook with one sheet named "1", which writes straight to out. rowCount
     * is the index of the next sheet row: it starts at 1 when a header was written and at 0
     * otherwise. Numeric columns become Number cells; date and time values become text.
     */
    private void toXls(ResultSet rs, OutputStream out, boolean withHead) throws ExportException{
        try{
            WritableWorkbook workbook = Workbook.createWorkbook(out);
            WritableSheet worksheet = workbook.createSheet("1",0);
            int rowCount = 0;
            if(withHead){
                List header = getHeader(rs);
                for(int i=0;i<header.size();i++){
                    Label label = new Label(i,0,(String)header.get(i));
                    worksheet.addCell(label);
                }
                rowCount ++;
            }
            while(rs.next()){
                List row = getRow(rs);
                for(int i =0;i<row.size();i++){
                    Object value = row.get(i);
                    WritableCell cell = null;
                    // The 1-based index matches the one getRow used, so the casts below find the
                    // Java type that getRow produced for this column type.
                    int type = this.getType(rs, i+1);
                    if(value != null){
                        if(type == Types.DECIMAL || type == Types.NUMERIC){
                            BigDecimal num = (BigDecimal)value;
                            // Converting BigDecimal to double keeps only double precision; for
                            // example, 12.50 becomes 12.5.
                            cell = new jxl.write.Number(i,rowCount,num.doubleValue());
                        } else if(type == Types.INTEGER){
                            Integer num = (Integer)value;
                            cell = new jxl.write.Number(i,rowCount,num.doubleValue());
                        } else if(type == Types.DATE){
                            Timestamp timestamp = (Timestamp)value;
                            // DATE, TIME and TIMESTAMP columns all use the same full date-and-time
                            // pattern, because getRow read each of them as a Timestamp.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = new Label(i,rowCount,format.format(timestamp));
                        } else if(type == Types.TIME){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = new Label(i,rowCount,format.format(timestamp));
                        } else if(type == Types.TIMESTAMP){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = new Label(i,rowCount,format.format(timestamp));
                        } else {
                            cell = new Label(i,rowCount,value.toString());
                        }
                    } else{
                        // SQL NULL becomes a label with no text, so the cell position still exists
                        // in the sheet.
                        cell = new Label(i,rowCount,null);
                    }
                    worksheet.addCell(cell);
                }
                rowCount ++;
            }
            workbook.write();
            // The workbook is closed after writing; the stream itself is left for export to close.
            workbook.close();
        } catch (Exception e) {
            String msg = "failed to export as XLS.";
            throw new ExportException(msg, e);
        }
    }

    /**
     * Same column mapping as the JExcelApi version, but built with POI HSSF entirely in memory and
     * written to out once at the end, so memory use grows with the number of rows. Failures come
     * back as a plain Exception, which export wraps a second time.
     */
    private void toXls2(ResultSet rs, OutputStream out, boolean withHead) throws Exception{
        try{
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet("1");
            HSSFRow row = null;
            HSSFCell cell = null;
            int rowCount = 0;
            if(withHead){
                // The header takes row 0, so data starts at row 1; without a header, data starts
                // at row 0.
                row = sheet.createRow(0);
                List header = getHeader(rs);
                for(int i=0;i<header.size();i++){
                    cell = row.createCell(i);
                    cell.setCellValue((String)header.get(i));
                }
                rowCount ++;
            }
            while(rs.next()){
                List dataRow = getRow(rs);
                row = sheet.createRow(rowCount);
                for(int i=0;i<dataRow.size();i++){
                    Object value = dataRow.get(i);
                    int type = this.getType(rs, i+1);
                    if(value != null){
                        if(type == Types.DECIMAL || type == Types.NUMERIC){
                            BigDecimal num = (BigDecimal)value;
                            cell = row.createCell(i);
                            cell.setCellValue(num.doubleValue());
                        } else if(type == Types.INTEGER){
                            Integer num = (Integer)value;
                            cell = row.createCell(i);
                            // The int widens to POI's double overload, so the cell is stored as a
                            // numeric value.
                            cell.setCellValue(num.intValue());
                        } else if(type == Types.DATE){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = row.createCell(i);
                            cell.setCellValue(format.format(timestamp));
                        } else if(type == Types.TIME){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = row.createCell(i);
                            cell.setCellValue(format.format(timestamp));
                        } else if(type == Types.TIMESTAMP){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = row.createCell(i);
                            cell.setCellValue(format.format(timestamp));
                        } else {
                            cell = row.createCell(i);
                            cell.setCellValue(value.toString());
                        }
                    } else{
                        cell = row.createCell(i);
                        // SQL NULL becomes an empty string cell rather than a blank cell.
                        cell.setCellValue("");
                    }
                }
                rowCount ++;
            }
            // Serializes the whole workbook to out; export closes the stream afterwards.
            workbook.write(out);
        } catch (Exception e) {
            String msg = "failed to export as XLS.";
            throw new Exception(msg, e);
        }
    }

    /**
     * Same flow and type mapping as the HSSF version, but produces an XSSF (.xlsx) workbook;
     * failures are reported as "failed to export as XLSX.".
     */
    private void toXlsx(ResultSet rs, OutputStream out, boolean withHead) throws Exception{
        try{
            XSSFWorkbook workbook = new XSSFWorkbook();
            XSSFSheet sheet = workbook.createSheet("1");
            XSSFRow row = null;
            XSSFCell cell = null;
            int rowCount = 0;
            if(withHead){
                row = sheet.createRow(0);
                List header = getHeader(rs);
                for(int i=0;i<header.size();i++){
                    // The (short) cast narrows the column index, so it is exact only while the
                    // column index fits in a short.
                    cell = row.createCell((short)i);
                    cell.setCellValue((String)header.get(i));
                }
                rowCount ++;
            }
            while(rs.next()){
                List dataRow = getRow(rs);
                row = sheet.createRow(rowCount);
                for(int i=0;i<dataRow.size();i++){
                    Object value = dataRow.get(i);
                    int type = this.getType(rs, i+1);
                    if(value != null){
                        if(type == Types.DECIMAL || type == Types.NUMERIC){
                            BigDecimal num = (BigDecimal)value;
                            cell = row.createCell((short)i);
                            cell.setCellValue(num.doubleValue());
                        } else if(type == Types.INTEGER){
                            Integer num = (Integer)value;
                            cell = row.createCell((short)i);
                            cell.setCellValue(num.intValue());
                        } else if(type == Types.DATE){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = row.createCell((short)i);
                            cell.setCellValue(format.format(timestamp));
                        } else if(type == Types.TIME){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = row.createCell((short)i);
                            cell.setCellValue(format.format(timestamp));
                        } else if(type == Types.TIMESTAMP){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            cell = row.createCell((short)i);
                            cell.setCellValue(format.format(timestamp));
                        } else {
                            cell = row.createCell((short)i);
                            cell.setCellValue(value.toString());
                        }
                    } else{
                        cell = row.createCell((short)i);
                        cell.setCellValue("");
                    }
                }
                rowCount ++;
            }
            workbook.write(out);
        } catch (Exception e) {
            String msg = "failed to export as XLSX.";
            throw new Exception(msg, e);
        }
    }

    /**
     * Every column becomes a character field, so every value, numbers and dates included, is
     * written as a string. The whole file is written to out at the end. The header, when
     * requested, goes in as an ordinary first record, because the DBF field names are generated
     * rather than taken from the columns.
     */
    private void toDbf(ResultSet rs, OutputStream out, boolean withHead) throws Exception{
        try{
            DBFWriter writer = new DBFWriter();
            // The DBF text is encoded as GBK regardless of the charSet parameter, which applies
            // only to CSV.
            writer.setCharactersetName("GBK");
            // One field per result-set column, each sized from that column's display size.
            int[] colLengths = getColLength(rs);
            DBFField[] dBFFields = new DBFField[colLengths.length];
            //define one character field per column
            for(int i =0;i<colLengths.length;i++){
                dBFFields[i] = new DBFField();
                // Fields are named Tag0, Tag1 and so on by position, not by column name.
                dBFFields[i].setName(new StringBuffer("Tag").append(String.valueOf(i)).toString());
                // Every field is of character type. With the floor below, a column with display
                // size 8 gets length 20, while one with display size 64 keeps 64.
                dBFFields[i].setDataType(DBFField.FIELD_TYPE_C);
                //field length is at least 20
                dBFFields[i].setFieldLength(colLengths[i]>20?colLengths[i]:20);
            }
            writer.setFields(dBFFields);
            //add header
            Object[] rowData = null;
            if(withHead){
                List header = getHeader(rs);
                rowData = new Object[header.size()];
                for(int i=0;i<header.size();i++){
                    // Header cells are column names stored as the first data record.
                    rowData[i] = (String)header.get(i); 
                }
                writer.addRecord(rowData);
            }
            //add data
            while(rs.next()){
                List dataRow = getRow(rs);
                rowData = new Object[dataRow.size()];
                for(int i=0;i<dataRow.size();i++){
                    Object value = dataRow.get(i);
                    int type = this.getType(rs, i+1);
                    if(value != null){
                        if(type == Types.DECIMAL || type == Types.NUMERIC){
                            BigDecimal num = (BigDecimal)value;
                            // The value goes through double, so 12.50 is stored as "12.5".
                            rowData[i] = Double.toString(num.doubleValue());
                        } else if(type == Types.INTEGER){
                            Integer num = (Integer)value;
                            rowData[i] = Integer.toString(num.intValue());
                        } else if(type == Types.DATE){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            rowData[i] = format.format(timestamp);
                        } else if(type == Types.TIME){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            rowData[i] = format.format(timestamp);
                        } else if(type == Types.TIMESTAMP){
                            Timestamp timestamp = (Timestamp)value;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            rowData[i] = format.format(timestamp);
                        } else {
                            rowData[i] = value.toString();
                        }
                    } else{
                        // SQL NULL is stored as an empty string.
                        rowData[i] = "";
                    }
                }
                writer.addRecord(rowData);
            }

            // Records collected by addRecord are written here, together with the field
            // definitions, in a single pass to out.
            writer.write(out);

        } catch (Exception e) {
            String msg = "failed to export as DBF.";
            throw new Exception(msg, e);
        }
    }

    /**
     * Reads the display size of each column from the 1-based metadata into a 0-based array; with
     * three columns, lengths[0..2] come from columns 1..3.
     */
    private int[] getColLength(ResultSet rs) throws Exception{
        ResultSetMetaData metaData = rs.getMetaData();
        int count = metaData.getColumnCount();
        int[] lengths = new int[count];
        for(int i =0;i<count;i++){
            int length = metaData.getColumnDisplaySize(i+1);
            lengths[i] = length;
        }
        return lengths;
    }

    /**
     * Counts rows by advancing the cursor to the end, so rs is left past its last row. A limit of
     * 100 throws on the 101st row, while -1 or 0 counts everything. The ExportException thrown for
     * the limit is not a SQLException, so it passes through the catch unchanged.
     */
    private long getTotalCount(ResultSet rs,long limit) throws ExportException{
        long i=0;
        try{
            while(rs.next()){
                i++;
                if(i > limit && limit > 0){
                    String msg = new StringBuffer("total count limit exceed:").append(limit).toString();
                    throw new ExportException(msg);
                }
            }
            return i;
        } catch (SQLException e) {
            String msg = "failed to get total count";
            throw new ExportException(msg, e);
        }
    }


    /**
     * Resolves the row source the same way export does, optionally counts the rows, skips start
     * rows, and collects up to count rows as Object arrays under a header of column names. A
     * result set supplied by the caller is not closed here, unlike in export.
     */
    public PreviewResult preview(Map params) throws ExportException {
        //param process
        ResultSet rs = null;
        String sql = null;
        int start = DEFAULT_PREVIEW_START;
        int count = DEFAULT_PREVIEW_COUNT;
        boolean withTotalCount = false;
        long totalCountLimit = DEFAULT_TOTAL_COUNT_LIMIT;
        try{
            if(params.containsKey(PARAM_RESULT_SET)){
                rs = (ResultSet)params.get(PARAM_RESULT_SET);
            }
            if(params.containsKey(PARAM_SQL)){
                sql = (String)params.get(PARAM_SQL);
            } else if(params.containsKey(PARAM_SQL_FILE)){
                String charset = "UTF-8";
                if(params.containsKey(PARAM_SQL_FILE_CHARSET)){
                    charset = (String)params.get(PARAM_SQL_FILE_CHARSET);
                }
                String sqlFile = (String)params.get(PARAM_SQL_FILE);
                sql = this.getSqlFromFile(sqlFile, charset);
            }
            //both of them are absent,wrong!
            if(rs == null && sql == null){
                String msg = "result set and sql are both absent.";
                throw new ExportException(msg);
            }
            // These three keys are literal strings rather than constants. Their values must be a
            // Boolean, an Integer and an Integer; a wrong type is reported as a parameter failure.
            if(params.containsKey("withTotalCount")){
                withTotalCount = ((Boolean)params.get("withTotalCount")).booleanValue();
            }
            if(params.containsKey("count")){
                count = ((Integer)params.get("count")).intValue(); 
            }
            if(params.containsKey("start")){
                start = ((Integer)params.get("start")).intValue();
            }
            if(params.containsKey(PARAM_TOTAL_COUNT_LIMIT)){
                totalCountLimit = ((Long)params.get(PARAM_TOTAL_COUNT_LIMIT)).longValue();
            }
        } catch(Exception e){
            if(e instanceof ExportException){
                throw (ExportException)e;
            } else{
                String msg = "parameter processing failed.";
                throw new ExportException(msg, e);
            }
        }

        //make connection and statement
        Connection conn = null;
        Statement stmt = null;
        try {
            String[] head = null;
            List rows = null;
            long totalCount = -1;
            //(1)get result set
            if(rs == null){
                // Counting uses up the forward-only cursor, so the result set is closed and the
                // same SQL is run again for a fresh cursor. That second run happens whether or not
                // a count was requested.
                conn = this.getConnection();
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
                if(stmt.execute(sql)){
                    rs = stmt.getResultSet();
                }
                if(withTotalCount){
                    totalCount = this.getTotalCount(rs,totalCountLimit);
                }
                rs.close();
                if(stmt.execute(sql)){
                    rs = stmt.getResultSet();
                }
            } else{
                if(withTotalCount){
                    totalCount = this.getTotalCount(rs,totalCountLimit);
                    //counting has passed every row: rewind a scrollable result set
                    if(rs.getType() != ResultSet.TYPE_FORWARD_ONLY){
                        rs.beforeFirst();
                    }
                }
            }
            // Logs the total count at debug level; the value is -1 when no count was requested.
            log.debug(new StringBuffer("总条数：").append(totalCount).toString());
            //(2)get head
            List h = getHeader(rs);
            head = (String[])h.toArray(new String[0]);
            //(3)get rows
            int i=0;
            rows = new ArrayList();
            // After this positioning, the cursor rests on row start, and the first next() in the
            // loop below moves to row start+1. With start 3, the 4th row is the first one
            // returned.
            if(start != DEFAULT_PREVIEW_START){
                if(rs.getType() == ResultSet.TYPE_SCROLL_SENSITIVE || rs.getType() == ResultSet.TYPE_SCROLL_INSENSITIVE){
                    // absolute(start) places a scrollable cursor directly on row start.
                    rs.absolute(start);
                } else{
                    // A forward-only cursor is advanced until it stands on the start-th row. With
                    // fewer rows than start, it ends past the last row and the page comes back
                    // empty.
                    int ii=0;
                    while(rs.next()){
                        ii++;
                        if(ii < start){
                            continue;
                        }
                        break;
                    }
                }
            }
            // Stops once count rows are collected; a count of zero or below lets the loop run
            // until the cursor is exhausted.
            while(rs.next() && (count <= 0 || i<count)){
                List row = getRow(rs);
                rows.add(row.toArray());
                // The check runs after the row is added, with i equal to that row's index. With
                // count 0 and 1,000,001 rows, the last row triggers the exception and the whole
                // preview fails.
                if(i >= MAX_PREVIEW_COUNT){
                    String msg = "max preview count exceed:" + MAX_PREVIEW_COUNT;
                    throw new ExportException(msg);
                }
                i++;
            }
            // rows holds one Object array per row; totalCount stays -1 when no count was
            // requested.
            return new PreviewResult(head,(Object[][])rows.toArray(new Object[0][]),totalCount);
        } catch (Throwable t) {
            String msg = "failed to get preview data.";
            throw new ExportException(msg, t);
        } finally{
            try {
                // The result set is closed only when this method created the statement, so a
                // result set the caller supplied stays open.
                if(stmt != null){
                    stmt.close();
                    rs.close();
                }
            } catch (Exception e) {
                String msg = "failed to close statement.";
                log.error(msg, e);
            }
            try {
                if(conn != null && !conn.isClosed()){
                    conn.close();
                }
            } catch (Exception e) {
                String msg = "failed to close db connection.";
                log.error(msg, e);
            }
        }
    }

    /**
     * Returns the column names for columns 1 to n in order; names that repeat are kept as they
     * are.
     */
    private List getHeader(ResultSet rs) throws ExportException{
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            int colCount = metaData.getColumnCount(); 
            List heads = new ArrayList();
            for(int i=1;i<=colCount;i++){
                String colName = metaData.getColumnName(i);
                heads.add(colName);
            }
            return heads;
        } catch (SQLException e) {
            String msg = "failed to get header";
            throw new ExportException(msg, e);
        }
    }

    /**
     * Fetches the metadata on every call; i is the 1-based column index.
     */
    private int getType(ResultSet rs,int i) throws ExportException{
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            return metaData.getColumnType(i);
        } catch (SQLException e) {
            String msg = "failed to get type";
            throw new ExportException(msg, e);
        }
    }

    /**
     * Reads the row under the cursor, choosing a getter per column type; the Java types it returns
     * are the ones the format writers cast to.
     */
    private List getRow(ResultSet rs) throws ExportException{
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            int colCount = metaData.getColumnCount(); 
            List datas = new ArrayList();
            for(int i=1;i<=colCount;i++){
                Object colValue = null;
                int colType = metaData.getColumnType(i);  
                if(colType == Types.DECIMAL || colType == Types.NUMERIC){
                    colValue = rs.getBigDecimal(i);
                } else if(colType == Types.INTEGER){
                    int value = rs.getInt(i);
                    // getInt returns 0 for SQL NULL, so wasNull is what tells a NULL apart from a
                    // real zero.
                    colValue = rs.wasNull() ? null : new Integer(value);
                } else if(colType == Types.DATE){
                    // DATE and TIME values are read as Timestamps, so the writers can cast all
                    // three temporal types the same way.
                    colValue = rs.getTimestamp(i);
                } else if(colType == Types.TIME){
                    colValue = rs.getTimestamp(i);
                } else if(colType == Types.TIMESTAMP){
                    colValue = rs.getTimestamp(i);
                } else {
                    // Any other type is the driver's default Java object, which the writers render
                    // through toString.
                    colValue = rs.getObject(i);
                }
                datas.add(colValue);
            }
            return datas;
        } catch (SQLException e) {
            String msg = "failed to get row";
            throw new ExportException(msg, e);
        }
    }

    /**
     * A manual check of preview against a live database. It passes in its own scrollable result
     * set with start 6000, count 7 and counting turned on, then prints the header, each row
     * comma-joined, and the total count.
     */
    public static void main(String[] args) {
        String url = "jdbc:oracle:thin:@203.0.113.10:1521:bsp";
        String jdbcClass = "oracle.jdbc.driver.OracleDriver";
        String user = "DB_USER";
        String password = "DB_PASSWORD";

        Connection conn = null;
        ResultSet rs = null;

        try {
            Class.forName(jdbcClass);
            conn = DriverManager.getConnection(url, user, password);

            //test for resultset
            String sql = "select * from info_cntr";
            // TYPE_SCROLL_INSENSITIVE lets preview rewind with beforeFirst after counting and jump
            // with absolute, instead of stepping through skipped rows one by one.
            Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            stmt.execute(sql);
            rs = stmt.getResultSet();

            Map params = new HashMap();
            params.put(PARAM_RESULT_SET, rs);
            params.put("start", new Integer(6000));
            params.put("count", new Integer(7));
            params.put("withTotalCount", new Boolean(true));

            SqlExporter exporter = new SqlExporter();
            PreviewResult result = exporter.preview(params);
            String[] head = result.getHead();
            Object[][] rows = result.getRows();

            System.out.println(StringUtils.join(head,","));
            for(int i=0;i<rows.length;i++){
                System.out.println(StringUtils.join(rows[i],","));
            }
            System.out.println(new StringBuffer("---- in all ").append(result.getTotalCount()).append(" ----").toString());


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                // preview leaves a caller-supplied result set open, so it is closed here.
                if(rs != null){
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(conn != null && !conn.isClosed()){
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
