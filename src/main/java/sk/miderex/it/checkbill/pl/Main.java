package sk.miderex.it.checkbill.pl;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sk.miderex.it.checkbill.model.DataHolder;
import sk.miderex.it.checkbill.pl.component.ImagePanel;
import sk.miderex.it.checkbill.util.CheckBillLogger;
import sk.miderex.it.checkbill.util.PropertiesUtil;

public class Main {

    private Log log;

    private Input input;
    private Calculate calculate;

    private JFrame frame;

    private DataHolder dataHolder;

    private JPanel mainCenterPanel;
    private JPanel mainBottomPanel;
    private JPanel mainPanel;
    private ImagePanel imageTopPanel;
    private JPanel mainTopPanel;
    private JLabel lblVersion;
    private JButton btnError;
    private String errorMsg;

    private PropertiesUtil propertiesUtil;

    public final String PUBLICKEY_KEY_SUPPORTED_VERSION;
    public final String CHARGING_DATA_SUPPORTED_VERSION;

    public Main() {
        $$$setupUI$$$();
        log = LogFactory.getLog(Main.class);

        errorMsg = "";
        propertiesUtil = PropertiesUtil.getInstance();

        PUBLICKEY_KEY_SUPPORTED_VERSION = "|1.0|";
        CHARGING_DATA_SUPPORTED_VERSION = "|1.0|";

        CheckBillLogger.getInstance().setMain(this);

        input = new Input();
        input.setMain(this);
        calculate = new Calculate();
        calculate.setMain(this);

        lblVersion.setText(getVersion());

        dataHolder = new DataHolder();

        btnError.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialog dialog = new JDialog(frame, "error", true);
                dialog.setSize(780, 700);
                dialog.setLocationRelativeTo(frame);
                JTextArea errorTextArea = new JTextArea(errorMsg);
                JScrollPane scrollPanel = new JScrollPane(errorTextArea);
                dialog.add(scrollPanel);
                dialog.setVisible(true);
            }

        });
    }

    private String getVersion() {
        Package p = getClass().getPackage();
        return p.getImplementationVersion();
    }

    public static void main(String[] args) {
        Main main = new Main();

        main.initContent();

    }

    private void initContent() {
        frame = new JFrame("Check bill");

		URL imgURL = getClass().getResource("/images/emobility_icon.gif");
		ImageIcon icon = new ImageIcon(imgURL, null);
		frame.setIconImage(icon.getImage());

        frame.setContentPane(mainPanel);

        mainCenterPanel.setOpaque(false);
        mainCenterPanel.removeAll();
        JPanel c = input.getContent();
        mainCenterPanel.add(c);
        c.setOpaque(false);

        mainBottomPanel.setOpaque(false);
        mainBottomPanel.removeAll();
        JPanel b = input.getBottom();
        mainBottomPanel.add(b);
        b.setOpaque(false);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.pack();

        final Dimension minimumSize = new Dimension(540, 530);
        frame.pack();
        frame.setMinimumSize(minimumSize);
        frame.setVisible(true);

        btnError.setVisible(false);

        if (propertiesUtil.getProperty(PropertiesUtil.KEY_SILENT_MODE) != null && propertiesUtil.getProperty(PropertiesUtil.KEY_SILENT_MODE).equalsIgnoreCase("1") && input.controlInputsAndCreateDB()) {
            goToCalculate();
        }
    }

    public void goToInput() {
        setContent(input.getContent());
        setBottom(input.getBottom());
    }

    public void goToCalculate() {
        setContent(calculate.getContent());
        setBottom(calculate.getBottom());
        calculate.startControl();
    }

    private void setContent(JPanel sp) {
        sp.setOpaque(false);
        mainCenterPanel.removeAll();
        mainCenterPanel.add(sp);
        frame.validate();
        frame.repaint();
    }

    private void setBottom(JPanel sp) {
        sp.setOpaque(false);
        mainBottomPanel.removeAll();
        mainBottomPanel.add(sp);
        frame.validate();
        frame.repaint();
    }

    public DataHolder getDataHolder() {
        return dataHolder;
    }

    private void createUIComponents() {
		URL imgURL = getClass().getResource("/images/top.jpg");
		ImageIcon icon = new ImageIcon(imgURL, null);
		imageTopPanel = new ImagePanel(icon.getImage());
    }

    public JFrame getFrame() {
        return frame;
    }

    public Boolean isVersionSuported(String suportedVersions, String version) {
        return suportedVersions.contains("|" + version + "|");
    }

    public void setErrorMsg(String error) {
        btnError.setVisible(true);
        errorMsg = errorMsg + "\n" + error;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.setBackground(new Color(-4466968));
        mainCenterPanel = new JPanel();
        mainCenterPanel.setLayout(new BorderLayout(0, 0));
        mainCenterPanel.setOpaque(false);
        mainPanel.add(mainCenterPanel, BorderLayout.CENTER);
        mainBottomPanel = new JPanel();
        mainBottomPanel.setLayout(new BorderLayout(0, 0));
        mainBottomPanel.setOpaque(false);
        mainPanel.add(mainBottomPanel, BorderLayout.SOUTH);
        mainBottomPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        mainTopPanel = new JPanel();
        mainTopPanel.setLayout(new BorderLayout(0, 0));
        mainTopPanel.setOpaque(false);
        mainPanel.add(mainTopPanel, BorderLayout.NORTH);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.setOpaque(false);
        mainTopPanel.add(panel1, BorderLayout.CENTER);
        imageTopPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        imageTopPanel.setOpaque(false);
        panel1.add(imageTopPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(506, 75), null, null, 0, false));
        lblVersion = new JLabel();
        lblVersion.setText("Version");
        imageTopPanel.add(lblVersion, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        imageTopPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        imageTopPanel.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        btnError = new JButton();
        btnError.setText("Error");
        btnError.setOpaque(false);
        imageTopPanel.add(btnError, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
