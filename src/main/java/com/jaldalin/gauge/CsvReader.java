package com.jaldalin.gauge;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public final class CsvReader {

	private BufferedReader reader;
	
	private ArrayList<ArrayList<Integer>> columns;
	
	String[] headers;
	
	/**
	 * Constructor for class.
	 */
	public CsvReader(){
		columns = new ArrayList<ArrayList<Integer>>();
	}
	
	/**
	 * Loads a colon-separated log file (dtl) into one list per column.
	 *
	 * @return ArrayList with data from file, or null on error
	 */
	public final ArrayList<ArrayList<Integer>> load(String fileName) {
		
		// The file is closed after every load, whether it succeeds or fails.
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			reader = in;

			// The same list is cleared and returned on every load, so the result of an earlier
			// load is emptied as well.
			columns.clear();
			
			String headerLine = reader.readLine();
			// An empty file has no header line, and gives null as an error does.
			if (headerLine == null) {
				return null;
			}
			// The first line holds the column names, separated by colons; there is one column list
			// per name.
			headers = headerLine.split(":");
		 
			if (columns.isEmpty()) {
				for (int i = 0; i < headers.length; i++) {
					columns.add(new ArrayList<Integer>());
				}
			}
			
			String line;
			
		    while ((line = reader.readLine()) != null) {
		     
		        String values[] = line.split(":");

		        for (int i = 0; i < values.length; i++) {
		         
		            // Fields are trimmed and parsed as ints, and field i goes to column i. A row
		            // with fewer fields leaves the later columns shorter.
		            columns.get(i).add(Integer.parseInt(values[i].trim()));
		        }
		    }
			return columns;
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return null;
	}
}
