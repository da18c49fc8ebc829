/*
 * Parses a CSV file supplied as a FileReader into rows of string fields, dropping the first row as
 * a header; the reader is closed after one call to read.
 */
package com.belmelin.schoolmanagementsystem.utility;

import com.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyCSVReader {

    FileReader fileReader;

    public MyCSVReader(FileReader fileReader) {
        this.fileReader = fileReader;
    }

    /**
     * Returns every row after the first; an empty file gives an empty list, and any I/O failure is
     * rethrown as an unchecked exception.
     */
    public List<String[]> read() {

        List<String[]> resultList = new ArrayList<String[]>();
        CSVReader csvReader = new CSVReader(fileReader);
        try {
            csvReader.readNext(); // to go to second line(header skipping)
            resultList = csvReader.readAll();
        } catch (IOException e) {
            throw new RuntimeException("Error in reading CSV file:" + e);
        } finally {
            try {
                csvReader.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }
}
