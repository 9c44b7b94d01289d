package qdds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//===========
public class CubicFile extends Cubic {
    //===========
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Read from or write to a file.  It does not instantiate whether or not it is an event
//   log, IP filter list, etc.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private FileInputStream inputFile;
    private FileOutputStream outputFile;
    private String file_name;
    private boolean fileSet = false;
    // -- Count of files in use --
    private static int num_in_use[] = new int[] {0};
    // -- True while this object is counted in num_in_use --
    private boolean counted = false;
    // -- # of ms to wait if too many file are open --
    protected static int TOO_MANY_FILES_WAIT = 5000;

    /**
     * Marks the path as set although file_name is null. setPath() must supply the name before
     * read(), write() or delete().
     */
    public CubicFile() {
        // -- Use for writing to a file you are creating --
        file_name = null; // you need to set it later.
        fileSet = true;
    }

    public CubicFile(String file_name)
            throws CubicFileException
    {
        // A missing file is created empty.
        startUp(file_name, true);
    }// constructor()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    //
    // method:  constructor.
    //
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public CubicFile(String file_name, boolean create_file)
            throws CubicFileException {
        startUp(file_name, create_file);
    }// constructor(file_name, create_file)

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  startUp()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private void startUp(String file_name, boolean create_file)
            throws CubicFileException {
        LogIt log_it = Config.getLogIt();
        // -- Count another open file. --
        synchronized (num_in_use) {
            // The counter is an array so it can serve as a lock object. It is decremented in
            // finalize().
            num_in_use[0]++;
            counted = true;
        }
        log_it.write(2, false,((create_file?"Write":"Read") + " file: " + file_name + " In use: " + num_in_use[0]));

        openFile(file_name, create_file);
    }// startUp()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  finalize()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    protected void finalize() {
        // Close errors are ignored, including a NullPointerException for a stream that was never
        // opened.
        try {
            inputFile.close();
        }
        catch (Exception e) {
        }
        try {
            outputFile.close();
        }
        catch (Exception e) {
        }
        inputFile = null;
        outputFile = null;
        synchronized (num_in_use) {
            if (counted) {
                num_in_use[0]--;
                counted = false;
            }
        }
    }// finalize()

    private int wait_random_component() {
        // Gives an offset in [-2500, 2500) ms when TOO_MANY_FILES_WAIT is 5000.
        return( (int)((TOO_MANY_FILES_WAIT)*Math.random() - (double)TOO_MANY_FILES_WAIT/2));
    }

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  setPath()
    // notes:   Use this to set the file path and name when creating a file.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void setPath(String file_name) {
        this.file_name = file_name;
    }// setPath()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  openFile(String)
    // notes:   -- Creates the file if it does not exist --
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public String openFile(String file_name) throws CubicFileException {
        return(openFile(file_name, true));
    }// openFile()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  openFile(String, boolean)
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public String openFile(String file_name, boolean create_file)
            throws CubicFileException {
        String file_data;
        LogIt log_it = Config.getLogIt();

        try {
            inputFile = new FileInputStream(file_name);
        }
        catch (SecurityException se) {
            Config.error("Cannot access file " + file_name + ": " + se.getMessage());
            // -- error opening file --
            finalize();
            throw new CubicFileException("Access denied to " + file_name);
        }
        catch (FileNotFoundException fnfe) {
            // -- Cannot find the file.  If it may not be created, then fail now. --
            if (!create_file) {
                // cannot open a file for reading that does not exist
                log_it.write(5, false,"File not found Exception.  finalize");
                finalize();
                throw new CubicFileException("Cannot find " + file_name);
            }// if the file must already exist

            // -- it does not exist, so create empty file when we open the output stream --
            try {
                try {
                    outputFile.close();
                }
                catch (Exception e) {
                }
                // Opening with false truncates; here the file is new, so it is created empty. The
                // recursive call passes create_file false, so a second failure throws instead of
                // recursing again.
                outputFile = new FileOutputStream(file_name, false); // overwrite
                outputFile.close();
                outputFile = null;
                // -- Open the input file to proceed --
                return( openFile(file_name, false /*create*/) );
            }
            catch (Exception e) {
                log_it.write(5, false,"Exception: " + e.getMessage());
                try {
                    outputFile.close();
                }
                catch (Exception e2) {
                }
                log_it.write(5, false,"Throw CubicFileException");
                finalize();
                throw new CubicFileException(e.getMessage());
            }
        }// file not found
        // Path and flag are set only after the input stream opened.
        fileSet = true;
        this.file_name = file_name;

        // -- Read the file.  Required before closing input stream --
        file_data = new String( readFile() );
        // -- close the input and output files --
        try {
            inputFile.close();
        }
        catch (Exception e) {
        }
        inputFile = null;
        try {
            outputFile.close();
        }
        catch (Exception e) {
        }
        outputFile = null;
        return( file_data );
    }// openFile(String, boolean)

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  readFile()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private String readFile()
            throws CubicFileException {
        // Stores the result through super.setData(), not this class's setData(), so reading never
        // writes the file back.
        String returnStr = ""; // empty string

        if (!fileSet) {
            Config.error("Error: Trying to read from a cubic data file before setting its path!");
            finalize();
            throw new CubicFileException("Must set path before trying to read");
        }//if

        try {
            // For a FileInputStream, available() is the number of bytes left in the file. The loop
            // repeats reads until all of them are in buf.
            int to_read = inputFile.available();
            byte buf[] = new byte[to_read];
            int offset = 0;
            while (offset < to_read ) {
                offset += inputFile.read(buf, offset, to_read-offset);
            }
            StringBuffer sb = new StringBuffer(to_read);
            sb.append( new String(buf, 0, to_read) );
            returnStr = sb.toString();
        }
        catch (IOException ioe) {
            Config.error("Error reading cubic file: " + ioe.getMessage());
            // -- Error retrieving the data from the file --
            finalize();
            throw new CubicFileException("Error reading data from cubic file");
        }// error reading file

        // -- set the data --
        super.setData(returnStr);
        return(returnStr);
    }// readFile()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  read()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public String read()
            throws CubicFileException {
        // Re-reads through openFile(file_name), which creates the file, so a deleted file comes
        // back empty.
        if (!fileSet) {
            Config.error("Error: Trying to re-read a cubic data file before setting a path!");
            finalize();
            throw new CubicFileException("Must set path before trying to read");
        }// if trying to read before the path is set

        //----- reread from the same file you started with -----
        return( openFile(file_name) );
    }// read()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  write()
    // notes:   This writes the data to the old file.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void write()
            throws CubicFileException {
        if (!fileSet) {
            Config.error("Error: Trying to write a cubic data file before setting a path!");
            finalize();
            throw new CubicFileException("Must set path before trying to write");
        }//if
        try {
            // Truncates and rewrites the whole file. getBytes() encodes with the platform default
            // charset.
            outputFile = new FileOutputStream(file_name, false); // overwrite existing file
            outputFile.write(getData().getBytes());

            // -- Close the file --
            outputFile.close();
        }
        catch (  Exception fe ) {
            // -- Make sure file is closed --
            try {
                outputFile.close();
            }
            catch (Exception e) {
            }// close the file
            Config.error("Error in CubicFile: " + fe.getMessage() );
            finalize();
            throw new CubicFileException( fe.getMessage());
        }
        outputFile = null;
    }// write()

    //---0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  delete()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void delete()
            throws CubicFileException {
        File file = new File(file_name);
        // -- Check if path is set --
        if (!fileSet) {
            Config.error("Error: Trying to delete a cubic data file before setting a path!");
            finalize();
            throw new CubicFileException("Set path before trying to delete");
        }//if

        // -- Close the files before we attempt to delete them --
        try {
            inputFile.close();
            outputFile.close();
        }
        catch ( Exception e ) {
            // ignore failure to close
        }
        inputFile = null;
        outputFile = null;

        // -- Try to delete the file --
        try {
            // File.delete() reports failure by returning false; only a SecurityException reaches
            // the catch.
            if (!file.delete() && file.exists()) {
                Config.error("Error: Cannot delete " + file_name);
                throw new CubicFileException("Cannot delete " + file_name);
            }
            file = null;
        }
        catch (SecurityException se) {
            Config.error("Error: Access denied to delete " + file_name);
            finalize();
            throw new CubicFileException("Access denied to delete " + file_name);
        }
    }// delete()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  setData()
    // notes:   Overrides Cubic.setData()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void setData(String data_string) {
        // Every setData() writes the file immediately. A write failure is only logged, and the
        // in-memory data stays updated.
        super.setData(data_string);
        try {
            //----- write this to the file -----
            write();
        }
        catch (CubicFileException e) {
            Config.error("Error: Cannot write to file " + file_name);
        }//catch
    }// setData()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  getData()
    // notes:   Overrides Cubic.getData()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public String getData() {
        // Only warns; it still returns whatever Cubic holds.
        if (!fileSet) {
            Config.error("Warning: Getting null data. File not yet read.");
        }//if
        return(super.getData());
    }// getData()

}// CubicFile class
