package sk.miderex.it.checkbill.pl.component;

import javax.swing.JFileChooser;

/**
 * The file chooser of the program's dialogs.
 */
public class CustomFileChooser extends JFileChooser {
}
