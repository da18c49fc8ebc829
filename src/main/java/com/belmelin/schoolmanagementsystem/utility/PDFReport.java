/*
 * Builds an A4 PDF report with iText and writes it to reports/<folderName>/<fileName>. The
 * constructor opens the document and its writer at once, so callers add prefaces and tables
 * afterwards, then call closeDocument, and only then openFile to hand the finished file to a
 * viewer. A page event draws a fixed footer and the page number on every page as it ends. Failures
 * during setup are reported by toast rather than thrown.
 */
package com.belmelin.schoolmanagementsystem.utility;

import android.content.Context;

import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

public class PDFReport {

    /**
     * Each PDFReport has its own document, so a second report does not replace an open one.
     */
    private Document document = null;
    private Context context = null;

    private Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 26,
            Font.BOLD);
    private Font mBold = new Font(Font.FontFamily.TIMES_ROMAN, 14,
            Font.BOLD);
    private Font mBoldItalic = new Font(Font.FontFamily.TIMES_ROMAN, 14,
            Font.BOLDITALIC);
    private Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private Font smallBoldItalic = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLDITALIC);
    private Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);
    private Font smallWhiteBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD, BaseColor.WHITE);

    /**
     * Builds the output path from getPath, so the folder exists before the stream opens; the page
     * event is registered before any content is added, so the footer applies from the first page
     * on.
     */
    public PDFReport(Context context, String folderName, String fileName) {
        this.context = context;
        try {
            document = new Document();
            document.setPageSize(PageSize.A4);
            FileOutputStream fos = new FileOutputStream(getPath(folderName) + "/" + fileName);
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            document.open();
            addMetaData(document);
            writer.setPageEvent(new PageEvents());
        } catch (Exception ex) {
            AppUtils.showToast(context, "Failed!!!");
            ex.printStackTrace();
        }
    }

    /*
    To add table Headings (after creating table object call this method!)
    cellNames: String array of table`s cell names
     */
    public void addTableHeadings(PdfPTable table, String[] cellNames) {

        // Each name becomes a centered white-on-black cell; the table places cells row by row
        // according to its column count, so a three-column table given three names fills exactly
        // one row.
        Phrase[] phrase = new Phrase[cellNames.length];
        PdfPCell[] cells = new PdfPCell[cellNames.length];
        for (int i = 0; i < cellNames.length; i++) {
            phrase[i] = new Phrase(cellNames[i], AppConstants.smallWhiteBold);
            cells[i] = new PdfPCell(phrase[i]);
            cells[i].setHorizontalAlignment(Element.ALIGN_CENTER);
            cells[i].setVerticalAlignment(Element.ALIGN_MIDDLE);
            cells[i].setBackgroundColor(BaseColor.BLACK);
            table.addCell(cells[i]);
        }
        // Marks the first row as a header so iText repeats it at the top of each page the table
        // spans; this relies on the names filling exactly that one row.
        table.setHeaderRows(1);
    }

    /*
    To add table cells contents (after creating table object call this method!)
    phrases: Phrase array of table`s cells content
     */
    public void addTableCells(PdfPTable table, Phrase[] phrases) {
        // Cells flow into the table left to right and wrap by column count, so six phrases in a
        // three-column table make two rows.
        PdfPCell[] cells = new PdfPCell[phrases.length];
        for (int i = 0; i < phrases.length; i++) {
            cells[i] = new PdfPCell(phrases[i]);
            table.addCell(cells[i]);
        }
    }

    public void addTable(PdfPTable pdfPTable) throws DocumentException {
        document.add(pdfPTable);
    }

    public void addPreface(Paragraph paragraph) throws DocumentException {
        document.add(paragraph);
    }

    private void addMetaData(Document document) {

        // title & subject of the pdf file.
        document.addTitle("Student Management System (by Sample Studio) PDF");
        document.addSubject("Using iText");

        //keywords
        document.addKeywords("Java, PDF, iText");

        // Author of the Pdf file.
        document.addAuthor("Student Management System PRO");

        // name of the application which has generated pdf file.
        document.addCreator("Student Management System PRO");
    }

    /**
     * Writes out the remaining content and finishes the file; openFile needs this to have run
     * first.
     */
    public void closeDocument() throws DocumentException {
        document.close();
    }

    // adds Empty lines to in paragraph
    public void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            // Each single-space paragraph yields one blank line, so a number of 2 adds two blank
            // lines.
            paragraph.add(new Paragraph(" "));
        }
    }

    // return created file
    private File getReportFile(String folderName, String fileName) {
        File file = null;
        try {
            // Looks up the file written by the constructor; a missing file only shows a toast and
            // is still returned, while an exception leaves null, which openFile checks.
            file = AppUtils.getFile("reports/",
                    folderName + "/" + fileName);
            if (!file.exists()) {
                AppUtils.showToast(context, "Report generation failed");
            }
        } catch (Exception e) {
            AppUtils.showToast(context, "Report generation failed...");
        }
        return file;
    }

    // return the directory of "folderName"
    private String getPath(String directoryName) {
        File directory = null;
        try {
            // Creates reports/<directoryName> if needed; its absolute path is the prefix the
            // constructor joins with the file name.
            directory = AppUtils.createDirectory("reports/"
                    + directoryName);
            if (!directory.exists()) {
                directory.mkdir();
            }
        } catch (Exception e) {
            AppUtils.showToast(context, "Report generation failed...");
        }
        return directory.getAbsolutePath();
    }

    public void openFile(String folderName, String fileName) {
        try {
            File file = getReportFile(folderName, fileName);
            if (file != null) {
                AppUtils.launchPDF(context, file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class PageEvents extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // The left footer text starts 15 points from the left edge at 30 points above the
            // bottom; the page number is right-aligned to end at x 570, inside the 595-point A4
            // width.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_LEFT,
                    new Paragraph("This Report is generated by School Management System (by Sample Studio) Android Application"),
                    15, 30, 0);

            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
                    new Paragraph("Page " + document.getPageNumber()),
                    570, 30, 0);
        }
    }

}
