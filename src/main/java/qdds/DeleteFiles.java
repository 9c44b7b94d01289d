package qdds;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//=======================
public class DeleteFiles extends Thread {
    //=======================
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Periodically clean out the output, storage and log directories.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    LogIt log_it;
    private CubicComm comm;

    /**
     * The thread starts from the constructor, after comm and log_it are assigned.
     */
    public DeleteFiles() {
        comm = Config.getComms();
        log_it = Config.getLogIt();
        start();
    }// constructor()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  run()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void run() {
        // Counted while running; decremented when the loop exits.
        Config.thread_counter++; // Add another thread to the alive list
        // Waits, polling every 5 s, until the host list's first load finishes or shutdown is
        // requested.
        while (!comm.ready() && !Config.exit()) {
            Config.mySleep(5000);
        }

        while (!Config.exit()) {
            String outputdirname="";
            // A retention of 0 days turns off cleaning for that kind of directory.
            if (Config.retain_outputdir != 0) {
                Vector outputdirs = Config.outputdirs;
                for (Iterator it = outputdirs.iterator(); it.hasNext(); ) {
                    outputdirname = (String)(it.next());
                    //-- Write to log --
                    log_it.write(3, true,"Delete old files from " + outputdirname);
                    deleteFiles( outputdirname, Config.retain_outputdir);
                }// for each directory
            }// if there are directories to clean

            if (Config.retain_storagedir != 0) {
                //-- Write to log --
                String storagedirname = Config.storageDirectory();
                log_it.write(3, true,"Delete old files from " + storagedirname);
                deleteFiles( storagedirname, Config.retain_storagedir);
            }// if there are directories to clean

            if (Config.retain_logdir != 0) {
                // -- Write to log --
                String logdirname = Config.logDirectory();
                log_it.write(3, true,"Delete old files from " + logdirname);
                deleteFiles( logdirname, Config.retain_logdir);
            }// if there are directories to clean

            // -- wait 1 day before trying again --
            Config.mySleep(1000 /* sec*/* 60 /* min */ * 60 /* hour */ * 24 /* day*/);
        }// while not time to quit
        Config.thread_counter--; // Remove another thread from the alive list
    }// run()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    //   method:  deleteFiles()
    //   funct:   Search the directory for files older than the # days to keep.  Delete them.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private void deleteFiles(String directoryname, int days) {
        File directory;
        String file_list[];
        if (days == 0) {
            return;
        }
        long now = (new Date()).getTime();
        // 1000L keeps this in long. In int, 86,400,000 × days overflows from 25 days on. For
        // example, 7 days puts the cutoff 604,800,000 ms before now.
        long cutoff_time = now - 1000L*60*60*24 * days;
        directory = new File( directoryname );
        if (directory.exists() && directory.canRead()) {
            if (!directory.isDirectory()) {
                Config.error("Directory [" + directoryname + "] is not actually a directory!!!");
                return;
            }
            // Age is judged by lastModified for every entry, subdirectories included.
            file_list = directory.list();
            for (int i = 0; i < file_list.length; i++) {
                File file = new File(directory, file_list[i]);
                if (file.lastModified() < cutoff_time) {
                    log_it.write(5 /*debug*/, false, "Delete " + file_list[i]);
                    file.delete();
                }// if file is old enough to delete
            }// for each file in the directory
        }// if found and can read the file
        else {
            // -- Error --
            Config.error("Cannot access directory: " + directoryname );
            // Pauses 1 s after reporting an unreadable directory.
            try {
                sleep(1000);
            }
            catch (InterruptedException ie) {
                // continue
            }
        }//else not found or cannot read
    }// deleteFiles()

}// DeleteFiles class
