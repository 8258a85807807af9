package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;

/**
 * Panel that shows the option groups in a tree and lets the user change them.
 */
public class OptionsPanel extends JPanel {

    private final String label = TEXTS[67];
    
    /**
     * The root settings storage location.
     */
    private final Workspace settings;

    private static final String[] TEXTS;

    // Decodes the packed text table.
    static {
        String[] decoded = new String[101];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int seed = 89;
        boolean secondPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 64;
                        break;
                    case 4:
                        key = 77;
                        break;
                    case 5:
                        key = 67;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            seed = 20;
            secondPart = true;
        }
        TEXTS = decoded;
    }
    
    /**
     * Constructs the options panel.
     * 
     * @param settings The application settings.
     * @param config Keywords naming the option groups to show.
     */
    public OptionsPanel(Workspace settings, String ... config) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.settings = settings;
        for (String keyword: config) {
            hasTopGroup |= keyword.equals(TEXTS[25]);
            hasModeGroup |= keyword.equals(TEXTS[28]);
            hasSecondModeGroup |= keyword.equals(TEXTS[12]);
            hasOptionGroupG |= keyword.equals(TEXTS[15]);
            readOnly |= keyword.equals(TEXTS[95]);
            hasBinaryGroup |= keyword.equals(TEXTS[17]);
            hasQuadGroup |= keyword.equals(TEXTS[53]);
            hasFormatGroup |= keyword.equals(TEXTS[22]);
            hasLayoutGroup |= keyword.equals(TEXTS[66]);
            hasCountGroup |= keyword.equals(TEXTS[40]);
            hasExtraCheck |= keyword.equals(TEXTS[83]);
            hasSizeGroup |= keyword.equals(TEXTS[18]);
            hasToggleGroup |= keyword.equals(TEXTS[97]);
            hasCheckList |= keyword.equals(TEXTS[60]);
            hasSingleCheck |= keyword.equals(TEXTS[72]);
            hasDigitGroup |= keyword.equals(TEXTS[31]);
            hasTranslatedGroup |= (keyword.equalsIgnoreCase(TEXTS[42]));
            hasLetterGroup |= (keyword.equalsIgnoreCase(TEXTS[10]));
            hasIndexGroup |= (keyword.equalsIgnoreCase(TEXTS[14]));
            hasAlarmGroup |= (keyword.equalsIgnoreCase(TEXTS[16]));
            hasTripleGroup |= (keyword.equalsIgnoreCase(TEXTS[43]));
            hasPairGroup |= (keyword.equalsIgnoreCase(TEXTS[45]));
        }
        buildTree();
    }
    
    /**
     * Builds the options tree.
     */
    private void buildTree() {
        boolean locked = FeatureFlags2.isLocked();
        this.setBackground(Color.WHITE);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
                Strings.lookup(TEXTS[50]));
        int lfValue = Strings.getPackedValue();
        int left = lfValue / 100;
        int right = lfValue % 100;
        String leftRight = String.format(TEXTS[27], left, right);
        root.add(new DefaultMutableTreeNode(leftRight));
        Log log = settings.getLog();
        if (hasTopGroup) {
            topAutoOption = new JRadioButton(
                    String.format(TEXTS[41], Strings.lookup(TEXTS[93]),
                            Strings.lookup(TEXTS[55])));
            topManualOption = new JRadioButton(
                    String.format(TEXTS[96], Strings.lookup(TEXTS[0]), 
                            Strings.lookup(TEXTS[58])));
            topOffOption = new JRadioButton(
                    String.format(TEXTS[30],Strings.lookup(TEXTS[0]),
                            Strings.lookup(TEXTS[33]), Strings.lookup(TEXTS[62])));
            topAutoOption.setBackground(Color.WHITE);
            topManualOption.setBackground(Color.WHITE);
            topOffOption.setBackground(Color.WHITE);
            ButtonGroup noTopLabelDisplay = new ButtonGroup();
            noTopLabelDisplay.add(topAutoOption);
            noTopLabelDisplay.add(topManualOption);
            noTopLabelDisplay.add(topOffOption);
            if(log.getTopMode() == 2){
                topOffOption.setSelected(true);
            } else if(log.getTopMode() == 1){
                topManualOption.setSelected(true);
            } else {
                topAutoOption.setSelected(true);
            }
            DefaultMutableTreeNode section = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[36]));
            root.add(section);
            section.add(new DefaultMutableTreeNode(topAutoOption));
            section.add(new DefaultMutableTreeNode(topManualOption));
            section.add(new DefaultMutableTreeNode(topOffOption));
            if(locked){
                topAutoOption.setEnabled(false);
                topManualOption.setEnabled(false);
                topOffOption.setEnabled(false);
            }
        }
        if (hasModeGroup) {
            modeOptionC = new JRadioButton(Strings.lookup(TEXTS[56]));
            modeOptionD = new JRadioButton(Strings.lookup(TEXTS[94]));
            modeOptionE = new JRadioButton(Strings.lookup(TEXTS[19]));
            modeOptionF = new JRadioButton(Strings.lookup(TEXTS[38]));
            modeOptionG = new JRadioButton(TEXTS[29]);
            modeOptionC.setBackground(Color.WHITE);
            modeOptionD.setBackground(Color.WHITE);
            modeOptionE.setBackground(Color.WHITE);
            modeOptionF.setBackground(Color.WHITE);
            modeOptionG.setBackground(Color.WHITE);
            ButtonGroup whatToWrite = new ButtonGroup();
            whatToWrite.add(modeOptionC);
            whatToWrite.add(modeOptionD);
            whatToWrite.add(modeOptionE);
            whatToWrite.add(modeOptionF);
            whatToWrite.add(modeOptionG);
            int writingMode = log.getMode();
            modeOptionC.setSelected(writingMode == 0);
            modeOptionD.setSelected(writingMode == 1);
            modeOptionE.setSelected(writingMode == 3);
            modeOptionF.setSelected(writingMode == 4);
            modeOptionG.setSelected(writingMode == 2);
            DefaultMutableTreeNode section = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[24]));
            root.add(section);
            section.add(new DefaultMutableTreeNode(modeOptionC));
            section.add(new DefaultMutableTreeNode(modeOptionD));
            section.add(new DefaultMutableTreeNode(modeOptionE));
            section.add(new DefaultMutableTreeNode(modeOptionF));
            section.add(new DefaultMutableTreeNode(modeOptionG));
        }
        if (hasSecondModeGroup) {
            secondModeOptionH = new JRadioButton(Strings.lookup(TEXTS[98]));
            secondModeOptionI = new JRadioButton(Strings.lookup(TEXTS[84]));
            secondModeOptionH.setBackground(Color.WHITE);
            secondModeOptionI.setBackground(Color.WHITE);
            ButtonGroup whatToWrite = new ButtonGroup();
            whatToWrite.add(secondModeOptionH);
            whatToWrite.add(secondModeOptionI);
            int writingMode = log.getSecondMode();
            secondModeOptionH.setSelected(writingMode == 0);
            secondModeOptionI.setSelected(writingMode == 1);
            DefaultMutableTreeNode section = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[65]));
            root.add(section);
            section.add(new DefaultMutableTreeNode(secondModeOptionH));
            section.add(new DefaultMutableTreeNode(secondModeOptionI));
        }
        if (hasOptionGroupG) {
            optionJ = new JRadioButton(Strings.lookup(TEXTS[99]));
            optionK = new JRadioButton(Strings.lookup(TEXTS[46]));
            optionL = new JRadioButton(Strings.lookup(TEXTS[5]));
            optionJ.setBackground(Color.WHITE);
            optionK.setBackground(Color.WHITE);
            optionL.setBackground(Color.WHITE);
            ButtonGroup whatToWrite = new ButtonGroup();
            whatToWrite.add(optionJ);
            whatToWrite.add(optionK);
            whatToWrite.add(optionL);
            optionJ.setSelected(log.isFirstChoice());
            optionK.setSelected(log.isSecondChoice());
            optionL.setSelected(log.isThirdChoice());
            DefaultMutableTreeNode section = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[39]));
            root.add(section);
            section.add(new DefaultMutableTreeNode(optionJ));
            section.add(new DefaultMutableTreeNode(optionK));
            section.add(new DefaultMutableTreeNode(optionL));
            if(locked){
                optionJ.setEnabled(false);
                optionK.setEnabled(false);
                optionL.setEnabled(false);
            }
        }
        if (hasToggleGroup) {
            toggleOptionAa = new JRadioButton(Strings.lookup(TEXTS[85]));
            toggleOptionAb = new JRadioButton(Strings.lookup(TEXTS[20]));
            toggleOptionAa.setBackground(Color.WHITE);
            toggleOptionAb.setBackground(Color.WHITE);
            ButtonGroup whatToWrite = new ButtonGroup();
            whatToWrite.add(toggleOptionAa);
            whatToWrite.add(toggleOptionAb);
            int writingMode = log.getToggle();
            toggleOptionAa.setSelected(
                    writingMode == 0);
            toggleOptionAb.setSelected(
                    writingMode == 1);
            DefaultMutableTreeNode section = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[85]));
            root.add(section);
            section.add(new DefaultMutableTreeNode(toggleOptionAa));
            section.add(new DefaultMutableTreeNode(toggleOptionAb));
        }
        if (hasCheckList) {
            DefaultMutableTreeNode section = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[79]));
            root.add(section);
            for (TreeNode4 att :
                        settings.getAttributeSet().getAttributes()) {
                JCheckBox ckb = new JCheckBox(att.toString());
                ckb.setBackground(Color.WHITE);
                ckb.setSelected(log.isAttributeEnabled(att.getName()));
                checkBoxesByKey.put(att.getName(), ckb);
                section.add(new DefaultMutableTreeNode(ckb));
            }
        }
        if (hasIndexGroup) {
            digitOptions = new JRadioButton[4];
            ButtonGroup whichIndices = new ButtonGroup();
            DefaultMutableTreeNode section =
                    new DefaultMutableTreeNode(TEXTS[13]);
            root.add(section);
            for (int i = 0; i < digitOptions.length; ++i) {
                digitOptions[i] = new JRadioButton(String.valueOf(i));
                digitOptions[i].setBackground(Color.WHITE);
                whichIndices.add(digitOptions[i]);
                if(log.getIndex() == i){
                    digitOptions[i].setSelected(true);
                }
                if(locked){
                    digitOptions[i].setSelected(false);
                }
                section.add(new DefaultMutableTreeNode(digitOptions[i]));
            }
        }
        DefaultMutableTreeNode section =
                new DefaultMutableTreeNode(Strings.lookup(TEXTS[2]));
        if (hasLetterGroup) {
            letterOptions = new JRadioButton[TEXTS[26].length()];
            ButtonGroup whichLetters = new ButtonGroup();
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    TEXTS[34]);
            section.add(subsection);
            for (int i = 0; i < letterOptions.length; ++i) {
                char val = TEXTS[26].charAt(i);
                String key = val == '\t' ? TEXTS[89]
                        : String.valueOf(val);
                letterOptions[i] = new JRadioButton(key);
                letterOptions[i].setBackground(Color.WHITE);
                whichLetters.add(letterOptions[i]);
                if(log.getLetter() == val){
                    letterOptions[i].setSelected(true);
                }
                if(locked){
                    letterOptions[i].setSelected(false);
                }
                DefaultMutableTreeNode node =
                        new DefaultMutableTreeNode(letterOptions[i]);
                subsection.add(node);
            }
        }
        if (hasTranslatedGroup) {
            translatedOptionAc = new JRadioButton(Platform.getText(TEXTS[80]));
            translatedOptionAd = new JRadioButton(Platform.getText(TEXTS[3]));
            translatedOptionAc.setBackground(Color.WHITE);
            translatedOptionAd.setBackground(Color.WHITE);
            ButtonGroup whichTranslated = new ButtonGroup();
            whichTranslated.add(translatedOptionAc);
            whichTranslated.add(translatedOptionAd);
            if(log.getTranslatedMode() == 1){
                translatedOptionAc.setSelected(true); 
            } else if(log.getTranslatedMode() == 2){
                translatedOptionAd.setSelected(true);
            }
            DefaultMutableTreeNode subsection =
                    new DefaultMutableTreeNode(Strings.lookup(TEXTS[75]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(translatedOptionAc));
            subsection.add(new DefaultMutableTreeNode(translatedOptionAd));
            if(locked){
                translatedOptionAc.setEnabled(false);
                translatedOptionAd.setEnabled(false);
            }
        }
        if (hasQuadGroup) {
            quadOptionQ = new JRadioButton(Strings.lookup(TEXTS[69]));
            radioOptionR = new JRadioButton(Strings.lookup(TEXTS[100]));
            quadOptionQ.setBackground(Color.WHITE);
            radioOptionR.setBackground(Color.WHITE);
            ButtonGroup whichParameters = new ButtonGroup();
            whichParameters.add(quadOptionQ);
            whichParameters.add(radioOptionR);
            int quadRadio = log.getQuadMode();
            quadOptionQ.setSelected(quadRadio == 0);
            radioOptionR.setSelected(quadRadio == 1);
            DefaultMutableTreeNode subsection =
                    new DefaultMutableTreeNode(Strings.lookup(TEXTS[52]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(quadOptionQ));
            subsection.add(new DefaultMutableTreeNode(radioOptionR));
            if(locked){
                quadOptionQ.setEnabled(false);
                radioOptionR.setEnabled(false);
            }
        }
        if (hasFormatGroup) {
            formatOptionS = new JRadioButton(Strings.lookup(TEXTS[57]));
            formatOptionT = new JRadioButton(Strings.lookup(TEXTS[49]));
            formatOptionS.setBackground(Color.WHITE);
            formatOptionT.setBackground(Color.WHITE);
            ButtonGroup whichFormat = new ButtonGroup();
            whichFormat.add(formatOptionS);
            whichFormat.add(formatOptionT);
            int format = log.getFormat();
            formatOptionS.setSelected(format == 0);
            formatOptionT.setSelected(format == 1);
            DefaultMutableTreeNode subsection =
                    new DefaultMutableTreeNode(String.format(
                            TEXTS[87],
                            Strings.lookup(TEXTS[91]),
                            Strings.lookup(TEXTS[52])));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(formatOptionS));
            subsection.add(new DefaultMutableTreeNode(formatOptionT));
            if(locked){
                formatOptionS.setEnabled(false);
                formatOptionT.setEnabled(false);
            }
        }
        if (hasAlarmGroup) {
            alarmOptionAl = new JRadioButton(Strings.lookup(TEXTS[92]));
            alarmOptionAm = new JRadioButton(Strings.lookup(TEXTS[7]));
            alarmOptionAl.setBackground(Color.WHITE);
            alarmOptionAm.setBackground(Color.WHITE);
            ButtonGroup alarmButtons = new ButtonGroup();
            alarmButtons.add(alarmOptionAl);
            alarmButtons.add(alarmOptionAm);
            if(log.getAlarmMode() == 0){ 
                alarmOptionAl.setSelected(true); 
            } else if(log.getAlarmMode() == 1){
                alarmOptionAm.setSelected(true);
            }
            DefaultMutableTreeNode subsection =
                    new DefaultMutableTreeNode(TEXTS[82]);
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(alarmOptionAl));
            subsection.add(new DefaultMutableTreeNode(alarmOptionAm));
            if(locked){
                alarmOptionAl.setEnabled(false);
                alarmOptionAm.setEnabled(false);
            }
        }
        if (hasTripleGroup) {
            tripleOptionAn = new JRadioButton(Strings.lookup(TEXTS[35]));
            tripleOptionAo = new JRadioButton(Strings.lookup(TEXTS[68]));
            tripleOptionAp = new JRadioButton(Strings.lookup(TEXTS[81]));
            tripleOptionAn.setBackground(Color.WHITE);
            tripleOptionAo.setBackground(Color.WHITE);
            tripleOptionAp.setBackground(Color.WHITE);
            ButtonGroup tripleButtons = new ButtonGroup();
            tripleButtons.add(tripleOptionAn);
            tripleButtons.add(tripleOptionAo);
            tripleButtons.add(tripleOptionAp);
            if(log.getTripleMode() == 0){
                tripleOptionAn.setSelected(true);
            } else if(log.getTripleMode() == 1){
                tripleOptionAo.setSelected(true);
            } else if(log.getTripleMode() == 2){
                tripleOptionAp.setSelected(true);
            }
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[90]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(tripleOptionAn));
            subsection.add(new DefaultMutableTreeNode(tripleOptionAo));
            subsection.add(new DefaultMutableTreeNode(tripleOptionAp));
            if(locked){
                tripleOptionAn.setEnabled(false);
                tripleOptionAo.setEnabled(false);
                tripleOptionAp.setEnabled(false);
            }
        }
        if (readOnly) {
            optionM = new JRadioButton(Strings.lookup(TEXTS[77]));
            optionN = new JRadioButton(Strings.lookup(TEXTS[74]));
            optionM.setBackground(Color.WHITE);
            optionN.setBackground(Color.WHITE);
            ButtonGroup readOnlyButtons = new ButtonGroup();
            readOnlyButtons.add(optionM);
            readOnlyButtons.add(optionN);
            if(log.isReadOnly()){ 
                optionM.setSelected(true); 
            } else{
                optionN.setSelected(true);
            }
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[6]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(optionM));
            subsection.add(new DefaultMutableTreeNode(optionN));
            if(locked){
                optionM.setEnabled(false);
                optionN.setEnabled(false);
            }
        }
        
        if(hasLayoutGroup && !locked){
            layoutOptionU = new JRadioButton(Strings.lookup(TEXTS[61]));
            layoutOptionV = new JRadioButton(Strings.lookup(TEXTS[44]));
            layoutOptionU.setBackground(Color.WHITE);
            layoutOptionV.setBackground(Color.WHITE);
            ButtonGroup layoutButtons = new ButtonGroup();
            layoutButtons.add(layoutOptionU);
            layoutButtons.add(layoutOptionV);
            int layoutOption = log.getLayout();
            layoutOptionU.setSelected(layoutOption == 0);
            layoutOptionV.setSelected(layoutOption == 1);
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    String.format(TEXTS[63],
                            Strings.lookupWithCase(TEXTS[73], CaseMode.Lower),
                            Strings.lookup(TEXTS[23])));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(layoutOptionU));
            subsection.add(new DefaultMutableTreeNode(layoutOptionV));
        }
        if(hasSingleCheck){
            singleCheckBox = new JCheckBox(Strings.lookup(TEXTS[70]));
            singleCheckBox.setBackground(Color.WHITE);
            singleCheckBox.setSelected(log.isSingleChecked());
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[70]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(singleCheckBox));
            if(locked){
                singleCheckBox.setEnabled(false);
            }
        }
        if (hasBinaryGroup) {
            binaryOptionO = new JRadioButton(Strings.lookup(TEXTS[47]));
            binaryOptionP = new JRadioButton(Strings.lookup(TEXTS[4]));
            binaryOptionO.setBackground(Color.WHITE);
            binaryOptionP.setBackground(Color.WHITE);
            ButtonGroup whatType = new ButtonGroup();
            whatType.add(binaryOptionO);
            whatType.add(binaryOptionP);
            boolean binBool = log.isBinary();
            binaryOptionO.setSelected(!binBool);
            binaryOptionP.setSelected(binBool);
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[88]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(binaryOptionO));
            subsection.add(new DefaultMutableTreeNode(binaryOptionP));
            if(locked){
                binaryOptionO.setEnabled(false);
                binaryOptionP.setEnabled(false);
            }
        }
        if (hasPairGroup) {
            pairOptionAj = new JRadioButton(Strings.lookup(TEXTS[86]));
            pairOptionAk = new JRadioButton(Strings.lookup(TEXTS[32]) 
                    + TEXTS[1]
                    + Strings.lookup(TEXTS[86]));
            pairOptionAj.setBackground(Color.WHITE);
            pairOptionAk.setBackground(Color.WHITE);
            ButtonGroup pairButtons = new ButtonGroup();
            pairButtons.add(pairOptionAj);
            pairButtons.add(pairOptionAk);
            if(log.getPairMode() == 0){ 
                pairOptionAj.setSelected(true); 
            } else if(log.getPairMode() == 1){
                pairOptionAk.setSelected(true);
            }
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[76]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(pairOptionAj));
            subsection.add(new DefaultMutableTreeNode(pairOptionAk));
            if(locked){
                pairOptionAj.setEnabled(false);
                pairOptionAk.setEnabled(false);
            }
        }
        if (hasCountGroup) {
            countOptionW = new JRadioButton(TEXTS[59]);
            countOptionX = new JRadioButton(TEXTS[54]);
            countOptionW.setBackground(Color.WHITE);
            countOptionX.setBackground(Color.WHITE);
            ButtonGroup countButtons = new ButtonGroup();
            countButtons.add(countOptionW);
            countButtons.add(countOptionX);
            int countOption = log.getCount();
            countOptionW.setSelected(countOption == 0);
            countOptionX.setSelected(countOption == 3);
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[71]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(countOptionW));
            subsection.add(new DefaultMutableTreeNode(countOptionX));
            if(locked){
                countOptionW.setEnabled(false);
                countOptionX.setEnabled(false);
            }
        }
        if (hasExtraCheck) {
            extraCheckBox = new JCheckBox(TEXTS[21]);
            extraCheckBox.setBackground(Color.WHITE);
            extraCheckBox.setSelected(log.isExtraChecked());
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    TEXTS[11]);
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(extraCheckBox));
            if(locked){
                extraCheckBox.setEnabled(false);
            }
        }
        if (hasSizeGroup) {
            sizeOptionY = new JRadioButton(String.format(TEXTS[64],
                    Strings.lookup(TEXTS[9]),
                    5));
            sizeOptionZ = new JRadioButton(String.format(TEXTS[37],
                    Strings.lookup(TEXTS[51]),
                    6));
            sizeOptionY.setBackground(Color.WHITE);
            sizeOptionZ.setBackground(Color.WHITE);
            ButtonGroup sizeButtons = new ButtonGroup();
            sizeButtons.add(sizeOptionY);
            sizeButtons.add(sizeOptionZ);
            int sizeOption = log.getSize();
            sizeOptionY.setSelected(sizeOption == 5);
            sizeOptionZ.setSelected(sizeOption == 6);
            DefaultMutableTreeNode subsection = new DefaultMutableTreeNode(
                    Strings.lookup(TEXTS[78]));
            section.add(subsection);
            subsection.add(new DefaultMutableTreeNode(sizeOptionY));
            subsection.add(new DefaultMutableTreeNode(sizeOptionZ));
            if(locked){
                sizeOptionY.setEnabled(false);
                sizeOptionZ.setEnabled(false);
            }
        }
        if(section.getChildCount() > 0){
            root.add(section);
        }
        tree = new JTree(root);
        tree.setCellRenderer(new LabelCellRenderer());
        tree.addTreeSelectionListener(new CheckBoxSyncListener());
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        add(tree);
    }
    
    /**
     * Writes the selected values back to the settings.
     */
    public void saveSettings() {
        Log log = settings.getLog();
        if (hasTopGroup) {
            if (topAutoOption.isSelected()) {
                log.setTopMode(0);
            }
            if (topManualOption.isSelected()) {
                log.setTopMode(1);
            }
            if (topOffOption.isSelected()) {
                log.setTopMode(2);
            }
        }
        if (translatedOptionAc != null) {
            if (translatedOptionAc.isSelected()) {
                log.setTranslatedMode(1);
            }
            if (translatedOptionAd.isSelected()) {
                log.setTranslatedMode(2);
            }
        }
        if (letterOptions != null) {
            for (int i = 0; i < letterOptions.length; ++i) {
                if (letterOptions[i].isSelected()) {
                    log.setLetter(TEXTS[26]
                            .charAt(i));
                }
            }
        }
        if (digitOptions != null) {
            for (int i = 0; i < digitOptions.length; ++i) {
                if (digitOptions[i].isSelected()) {
                    log.setIndex(String.valueOf(i));
                }
            }
        }
        if (modeOptionC != null) {
            if (modeOptionC.isSelected()) {
                log.setMode("");
            }
            if (modeOptionD.isSelected()) {
                log.setMode("");
            }
            if (modeOptionE.isSelected()) {
                log.setMode("");
            }
            if (modeOptionF.isSelected()) {
                log.setMode("");
            }
            if (modeOptionG.isSelected()) {
                log.setMode("");
            }
        }
        if (hasSecondModeGroup) {
            if (secondModeOptionH.isSelected()) {
                log.setSecondMode("");
            }
            if (secondModeOptionI.isSelected()) {
                log.setSecondMode("");
            }
        }
        if (hasOptionGroupG) {
            if (optionJ.isSelected()) {
                log.setChoice("");
            }
            if (optionK.isSelected()) {
                log.setChoice("");
            }
            if (optionL.isSelected()) {
                log.setChoice("");
            }
        }
        if (readOnly) {
            if (optionM.isSelected()) {
                log.setReadOnly(true);
            }
            if (optionN.isSelected()) {
                log.setReadOnly(false);
            }
        }
        if (hasBinaryGroup) {
            if (binaryOptionO.isSelected()) {
                log.setBinary(false);
            }
            if (binaryOptionP.isSelected()) {
                log.setBinary(true);
            }
        }
        if (hasQuadGroup) {
            if (quadOptionQ.isSelected()) {
                log.setQuadMode("");
            }
            if (radioOptionR.isSelected()) {
                log.setQuadMode("");
            }
        }
        if (hasFormatGroup) {
            if (formatOptionS.isSelected()) {
                log.setFormat("");
            }
            if (formatOptionT.isSelected()) {
                log.setFormat("");
            }
        }
        if (layoutOptionU != null) {
            if (layoutOptionU.isSelected()) {
                log.setLayout(TEXTS[8]);
            }
            if (layoutOptionV.isSelected()) {
                log.setLayout(TEXTS[48]);
            }
        }
        if (hasCountGroup) {
            if (countOptionW.isSelected()) {
                log.setCount("");
            }
            if (countOptionX.isSelected()) {
                log.setCount("");
            }
        }
        if (hasSizeGroup) {
            if (sizeOptionY.isSelected()) {
                log.setSize("");
            }
            if (sizeOptionZ.isSelected()) {
                log.setSize("");
            }
        }
        if(hasToggleGroup){
            if (toggleOptionAa.isSelected()) {
                log.setToggle("");
            }
            if (toggleOptionAb.isSelected()) {
                log.setToggle("");
            }
        }
        if (hasCheckList) {
            Iterator<String> it = checkBoxesByKey.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                log.setAttributeEnabled(key, checkBoxesByKey.get(key).isSelected());
            }
        }
        if (singleCheckBox != null) {
            log.setSingleChecked(singleCheckBox.isSelected());
        }
        if (extraCheckBox != null) {
            log.setExtraChecked(extraCheckBox.isSelected());
        }
        if(alarmOptionAl != null){
            if(alarmOptionAl.isSelected()){
                log.setAlarmMode(0);
            }
            if(alarmOptionAm.isSelected()){
                log.setAlarmMode(1);
            }
        }
        if(tripleOptionAn != null){
            if(tripleOptionAn.isSelected()){
                log.setTripleMode(0);
            }
            if(tripleOptionAo.isSelected()){
                log.setTripleMode(1);
            }
            if(tripleOptionAp.isSelected()){
                log.setTripleMode(2);
            }
        }
        if(pairOptionAj != null){
            if(pairOptionAj.isSelected()){
                log.setPairMode("");
            }
            if(pairOptionAk.isSelected()){
                log.setPairMode("");
            }
        }
    }
    
    /**
     * The options of the top group.
     */
    private JRadioButton topAutoOption;
    private JRadioButton topManualOption;
    private JRadioButton topOffOption;
    private boolean hasTopGroup;
    
    private boolean hasLayoutGroup;
    private JRadioButton layoutOptionU;
    private JRadioButton layoutOptionV;
    
    private boolean hasModeGroup;
    private JRadioButton modeOptionC;
    private JRadioButton modeOptionD;
    private JRadioButton modeOptionE;
    private JRadioButton modeOptionF;
    private JRadioButton modeOptionG;
    
    private boolean hasSecondModeGroup;
    private JRadioButton secondModeOptionH;
    private JRadioButton secondModeOptionI;
    
    private boolean hasOptionGroupG;
    private JRadioButton optionJ;
    private JRadioButton optionK;
    private JRadioButton optionL;
    
    private boolean hasToggleGroup;
    private JRadioButton toggleOptionAa;
    private JRadioButton toggleOptionAb;
    
    private boolean readOnly;
    private JRadioButton optionM;
    private JRadioButton optionN;

    private JTree tree;
    
    private boolean hasBinaryGroup;
    private JRadioButton binaryOptionO;
    private JRadioButton binaryOptionP;
    
    private boolean hasSingleCheck;
    private JCheckBox singleCheckBox;
    
    private boolean hasQuadGroup;
    private JRadioButton quadOptionQ;
    private JRadioButton radioOptionR;
    
    private boolean hasFormatGroup;
    private JRadioButton formatOptionS;
    private JRadioButton formatOptionT;
    
    private boolean hasCountGroup;
    private JRadioButton countOptionW;
    private JRadioButton countOptionX;
    
    private boolean hasSizeGroup;
    private JRadioButton sizeOptionY;
    private JRadioButton sizeOptionZ;
    
    private boolean hasCheckList;
    private boolean hasExtraCheck;
    private JCheckBox extraCheckBox;
    private final Map<String, JCheckBox> checkBoxesByKey =
            new HashMap<>();
    
    private boolean hasDigitGroup;
    private boolean hasIndexGroup;
    private JRadioButton[] digitOptions;
    
    private boolean hasLetterGroup;
    private JRadioButton[] letterOptions;
    
    private boolean hasTranslatedGroup;
    private JRadioButton translatedOptionAc;
    private JRadioButton translatedOptionAd;
    
    private boolean hasAlarmGroup;
    private JRadioButton alarmOptionAl;
    private JRadioButton alarmOptionAm;
    
    private boolean hasTripleGroup;
    private JRadioButton tripleOptionAn;
    private JRadioButton tripleOptionAo;
    private JRadioButton tripleOptionAp;

    private boolean hasPairGroup;
    private JRadioButton pairOptionAj;
    private JRadioButton pairOptionAk;

    private class CheckBoxSyncListener implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent tse) {
            Object obj = tse.getPath().getLastPathComponent();
            DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) obj;
            Object userObject = node.getUserObject();
            if (userObject instanceof JCheckBox) {
                ((JCheckBox) userObject).doClick();
                ((DefaultTreeModel) tree.getModel()).reload(node);
            }
        }
        
    }
    
    static class LabelCellRenderer
            implements TreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree jtree, Object o,
                boolean bln, boolean bln1, boolean bln2, int row,
                boolean bln3) {
            if (o instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode) o).
                        getUserObject();
                if (userObject instanceof JCheckBox
                        || userObject instanceof JRadioButton) {
                    return (JComponent) 
                            ((DefaultMutableTreeNode) o).getUserObject();
                }
                JLabel label = new JLabel(
                        ((DefaultMutableTreeNode) o).getUserObject().toString());
                return label;
            }
            return null;
        }
        
    }
    
    static class RootCollapseGuard implements TreeWillExpandListener {

        @Override
        public void treeWillExpand(TreeExpansionEvent tee) 
                throws ExpandVetoException {
            // Do nothing
        }

        @Override
        public void treeWillCollapse(TreeExpansionEvent tee) 
                throws ExpandVetoException {
            throw new ExpandVetoException(tee);
        }
    }
    
}
