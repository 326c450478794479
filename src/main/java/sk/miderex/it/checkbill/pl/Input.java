package sk.miderex.it.checkbill.pl;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sk.miderex.it.checkbill.model.DataHolder;
import sk.miderex.it.checkbill.pl.component.CustomFileChooser;
import sk.miderex.it.checkbill.pl.component.ExtensionFileFilter;
import sk.miderex.it.checkbill.service.DatabaseService;
import sk.miderex.it.checkbill.util.CheckBillLogger;
import sk.miderex.it.checkbill.util.PropertiesUtil;

public class Input extends BaseForm {
    private Log log;

    private JButton btnNext;
    private JPanel jPanelTop;
    private Main main;
    private PropertiesUtil propertiesUtil;
    private JTextField textFieldChargingData;
    private JTextField textFieldPublicKeys;
    private JTextField textFieldFileKeys;
    private JButton btnBrowseChargingData;
    private JButton btnBrowsePublicKeys;
    private JButton btnBrowseFileKeys;
    private JPanel bottomPanel;
    private JPanel contentPanel;
    private JPanel filterPanel;

    public Input() {
        super();

        $$$setupUI$$$();
        log = LogFactory.getLog(Input.class);
        propertiesUtil = PropertiesUtil.getInstance();

        btnNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setData(main.getDataHolder());
                saveData();
                if (controlInputsAndCreateDB()) {
                    main.goToCalculate();
                }
            }
        });

        btnBrowseChargingData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fileChooser(textFieldChargingData);
            }
        });
        btnBrowsePublicKeys.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fileChooser(textFieldPublicKeys);
            }
        });
        btnBrowseFileKeys.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fileChooser(textFieldFileKeys);
            }
        });
    }

    public Boolean controlInputsAndCreateDB() {
        File fileChargingData = new File(main.getDataHolder().getChargingDataPath());
        File publicKey = new File(main.getDataHolder().getPublicKeysPath());
        File fileKeys = new File(main.getDataHolder().getFileKeysPath());

        if (fileChargingData.exists() && publicKey.exists() && fileKeys.exists()) {
            DatabaseService databaseService = DatabaseService.getInstance();
            try {
                databaseService.initDatabase(true);
            } catch (RuntimeException | SQLException e) {
                CheckBillLogger.getInstance().error(e);
                JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.create.database", new String[]{"tmpdb.mv.db"}));
                return false;
            }
        } else {
            JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.please.choose.charging.data.and.public.keys"));
            return false;
        }

        return true;
    }

    private void fileChooser(JTextField field) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setCurrentDirectory(new File(field.getText()));

        FileFilter fileFilter = new ExtensionFileFilter("csv", new String[]{"csv"});

        chooser.setFileFilter(fileFilter);

        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public JPanel getContent() {
        loadData();
        getData(main.getDataHolder());
        contentPanel.setVisible(true);
        return contentPanel;
    }

    public JPanel getBottom() {
        bottomPanel.setVisible(true);
        return bottomPanel;
    }

    private void loadData() {
        main.getDataHolder().setChargingDataPath(propertiesUtil.getProperty(PropertiesUtil.KEY_CHARGING_DATA_PATH));
        main.getDataHolder().setPublicKeysPath(propertiesUtil.getProperty(PropertiesUtil.KEY_PUBLIC_KEYS_PATH));
        main.getDataHolder().setFileKeysPath(propertiesUtil.getProperty(PropertiesUtil.KEY_FILE_KEYS_PATH));
        main.getDataHolder().setContractList(propertiesUtil.getPropertyAsList(PropertiesUtil.KEY_CONTRACT_LIST));
        main.getDataHolder().setAllContracts(Boolean.parseBoolean(propertiesUtil.getProperty(PropertiesUtil.KEY_ALL_CONTRACTS_SELECTED)));
        main.getDataHolder().setAllDate(Boolean.parseBoolean(propertiesUtil.getProperty(PropertiesUtil.KEY_ALL_DATE_SELECTED)));

        String dateText = null;
        try {
            dateText = propertiesUtil.getProperty(PropertiesUtil.KEY_DATE_FROM);
            if (dateText != null && !dateText.equalsIgnoreCase("")) {
                main.getDataHolder().setDateFrom(localeService.getDateFormater().parse(dateText));
            }
            dateText = propertiesUtil.getProperty(PropertiesUtil.KEY_DATE_TO);
            if (dateText != null && !dateText.equalsIgnoreCase("")) {
                main.getDataHolder().setDateTo(localeService.getDateFormater().parse(dateText));
            }
        } catch (ParseException e) {
            CheckBillLogger.getInstance().error(e);
        } catch (NullPointerException e) {
            CheckBillLogger.getInstance().error(e);
        }
    }

    private void saveData() {
        propertiesUtil.setProperty(PropertiesUtil.KEY_CHARGING_DATA_PATH, main.getDataHolder().getChargingDataPath());
        propertiesUtil.setProperty(PropertiesUtil.KEY_PUBLIC_KEYS_PATH, main.getDataHolder().getPublicKeysPath());
        propertiesUtil.setProperty(PropertiesUtil.KEY_FILE_KEYS_PATH, main.getDataHolder().getFileKeysPath());
        propertiesUtil.setPropertyAsList(PropertiesUtil.KEY_CONTRACT_LIST, main.getDataHolder().getContractList());
        if (main.getDataHolder().getDateFrom() != null) {
            propertiesUtil.setProperty(PropertiesUtil.KEY_DATE_FROM, localeService.getDateFormater().format(main.getDataHolder().getDateFrom()));
        }
        if (main.getDataHolder().getDateTo() != null) {
            propertiesUtil.setProperty(PropertiesUtil.KEY_DATE_TO, localeService.getDateFormater().format(main.getDataHolder().getDateTo()));
        }
    }

    private void getData(final DataHolder data) {
        textFieldChargingData.setText(data.getChargingDataPath());
        textFieldPublicKeys.setText(data.getPublicKeysPath());
        textFieldFileKeys.setText(data.getFileKeysPath());
    }

    private void setData(DataHolder data) {
        data.setChargingDataPath(textFieldChargingData.getText());
        data.setPublicKeysPath(textFieldPublicKeys.getText());
        data.setFileKeysPath(textFieldFileKeys.getText());
    }

    public boolean isModified(DataHolder data) {
        if (textFieldChargingData.getText() != null ? !textFieldChargingData.getText().equals(data.getChargingDataPath()) : data.getChargingDataPath() != null)
            return true;

        if (textFieldPublicKeys.getText() != null ? !textFieldPublicKeys.getText().equals(data.getPublicKeysPath()) : data.getPublicKeysPath() != null)
            return true;

        if (textFieldFileKeys.getText() != null ? !textFieldFileKeys.getText().equals(data.getFileKeysPath()) : data.getFileKeysPath() != null)
            return true;

        return false;
    }

    private void createUIComponents() {
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        jPanelTop = new JPanel();
        jPanelTop.setLayout(new BorderLayout(0, 0));
        jPanelTop.setOpaque(false);
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout(0, 0));
        contentPanel.setOpaque(false);
        jPanelTop.add(contentPanel, BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        panel1.setBackground(new Color(-65536));
        panel1.setOpaque(false);
        contentPanel.add(panel1, BorderLayout.SOUTH);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.setOpaque(false);
        panel1.add(panel2, BorderLayout.CENTER);
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("lbl.charging.data.file"));
        panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnBrowseChargingData = new JButton();
        btnBrowseChargingData.setOpaque(false);
        btnBrowseChargingData.setText("...");
        panel2.add(btnBrowseChargingData, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setRequestFocusEnabled(true);
        label2.setText("PublicKeys");
        panel2.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setRequestFocusEnabled(true);
        label3.setText("FileKeys");
        panel2.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnBrowsePublicKeys = new JButton();
        btnBrowsePublicKeys.setOpaque(false);
        btnBrowsePublicKeys.setText("...");
        panel2.add(btnBrowsePublicKeys, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnBrowseFileKeys = new JButton();
        btnBrowseFileKeys.setOpaque(false);
        btnBrowseFileKeys.setText("...");
        panel2.add(btnBrowseFileKeys, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        textFieldChargingData = new JTextField();
        panel2.add(textFieldChargingData, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        textFieldPublicKeys = new JTextField();
        panel2.add(textFieldPublicKeys, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        textFieldFileKeys = new JTextField();
        panel2.add(textFieldFileKeys, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        filterPanel = new JPanel();
        filterPanel.setLayout(new BorderLayout(0, 0));
        filterPanel.setOpaque(false);
        contentPanel.add(filterPanel, BorderLayout.CENTER);
        filterPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(0, 0));
        bottomPanel.setOpaque(false);
        jPanelTop.add(bottomPanel, BorderLayout.SOUTH);
        btnNext = new JButton();
        btnNext.setOpaque(false);
        loadButtonText(btnNext, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("btn.next"));
        bottomPanel.add(btnNext, BorderLayout.EAST);
    }

    public JComponent $$$getRootComponent$$$() {
        return jPanelTop;
    }

    // Strips '&' markers from the text and uses the first marked character as mnemonic.
    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void loadButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
