/*
 * Decides per file what a file chooser lists, matching names against extensions given without
 * their dot.
 */
package sk.miderex.it.checkbill.pl.component;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files whose extension is one of the given ones, in any letter case.
 */
public class ExtensionFileFilter extends FileFilter {

    private String description;
    private String[] extensions;

    public ExtensionFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        // Folders always pass so the user can still move through them.
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            // Both sides are lowered and a dot is added: 'csv' accepts 'Data.CSV' but not a file
            // named just 'csv' or 'xcsv'.
            if (name.endsWith("." + extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
