package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class DialogHelper {
    private static final String header;
    private static final Map<String,String> defines;
    private static boolean loadDefines;
    private static final String[] strings;
    static {
        // the string table is stored XOR-encoded as two runs of length-prefixed chunks
        String[] decoded = new String[42];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 82;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            pos = -1;
            key = 75;
            secondPart = true;
        }
        strings = decoded;
        defines = new HashMap<>();
        loadDefines = true;
        StringBuilder builder = new StringBuilder();
        builder.append(strings[41]);
        builder.append(strings[26]);
        builder.append(strings[22]);
        builder.append(String.format(strings[7], new Object[] {Integer.valueOf(PreferenceStore.getStoredLevel()), PreferenceStore.getStoredName()}));
        builder.append(strings[14]);
        builder.append(strings[34]);
        builder.append(strings[16]);
        builder.append(strings[18]);
        builder.append(strings[24]);
        builder.append(strings[2]);
        header = builder.toString();
    }
    public static void show(Object item, GraphicsConfiguration gc) {
        String[] shared = AbstractViewPanel.getSharedStrings();
        
        if (item == null) return;
        
        try {
            TreeItem TI = (TreeItem) item;
            TreeNode3 T = TI.getNodeView();
            if (T != null) {
                showReport(T, gc);
                if (shared == null) return;
            }
            if (TI.getDelegate() != null) {
                showLinks(TI.getDelegate(), gc);
            }
        }
        catch (Exception ex) {
            // failures while opening the view are ignored
        }
    }
    private static void showReport(TreeNode3 item, GraphicsConfiguration gc) {
        String[] _stringArr = AbstractViewPanel.getSharedStrings();
        
        if (item == null) return;
        
        try {
            List<TreeNode3> chain = buildChain(item);
            Map<String,List<String[]>> id2help = new HashMap<>();
            for (TreeNode3 node : chain) {
                id2help.put(node.getIdentifier(), new ArrayList<>());
                if (_stringArr != null) return;
            }
            File helps = new File(Messages.getHelpDirectory(), strings[8]);
            if (helps.exists()) {
                BufferedReader rd;
                rd = new BufferedReader(new SniffingFileReader(helps));

                String row;
                String[] parts;
                atBigLoop:
                while ((row = rd.readLine()) != null || _stringArr != null) {
                    row = row.trim();
                    if (row.isEmpty() && _stringArr == null) break;
                    
                    parts = row.split("", 3);
                    if (parts.length == 0 && _stringArr == null) continue;
                    
                    String k = unquote(parts[0]);
                    if (k.indexOf('=') > 0) {
                        if (loadDefines) {
                            putDefine(k);
                            if (_stringArr == null) continue;
                        }
                    }
                    if (parts.length == 3) {
                        registerFor(k, id2help, parts);
                    }
                    if (_stringArr == null) continue;
                    break atBigLoop;
                }
                rd.close();
            }
            loadDefines = false;
            
            StringBuilder _bu = new StringBuilder(header);
            
            _bu.append(strings[9]);
            _bu.append(String.format(strings[12], new Object[] {item}));
            _bu.append(String.format(strings[6], new Object[] {Messages.getSharedStrings(strings[35], TextCase.Sentence), item.getScore()}));
            appendStatus(_bu, item);
            appendEntries(_bu, chain, id2help);
            appendProperties(_bu, chain);
            
            _bu.append(strings[1]);
            _bu.append(strings[27]);
            
            String markup = _bu.toString();
            
            String t = Messages.localize(strings[36]);
            JFrame uF = Messages.createFrame(t, gc);
            JDialog dial = new JDialog(uF, t);
            dial.setIconImage(EditionConfig.getAppImage());
            dial.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            JEditorPane hp = new JEditorPane(strings[5], markup);
            hp.setEditable(false);
            hp.addHyperlinkListener(new HyperlinkHandler(item));
            dial.getContentPane().add(new JScrollPane(hp));
            dial.pack();
            WindowUtils.centerWindow(dial);
            dial.setVisible(true);
        }
        catch (Exception ex) {
            ErrorDialogs.reportError(item.getTitle(), ex);
        }
    }
    private static void appendStatus(StringBuilder _bu, TreeNode3 item) {
        String[] shared = AbstractViewPanel.getSharedStrings();
        /* status */
        String st;
        if (item.isGroup()) {
            st = Messages.localize(strings[10]);
            if (shared == null) {
                _bu.append(String.format(strings[19], new Object[] {Messages.getSharedStrings(strings[11], TextCase.Sentence), st}));
                _bu.append(strings[32]);
                return;
            }
        }
        if (item.isCertified()) {
            st = Messages.localize(strings[0]);
            if (shared == null) {
                _bu.append(String.format(strings[19], new Object[] {Messages.getSharedStrings(strings[11], TextCase.Sentence), st}));
                _bu.append(strings[32]);
                return;
            }
        }
        if (item.isHidden()) {
            st = Messages.localize(strings[21]);
            if (shared != null) {
                st = item.getVisitState().toString();
            }
        }
        else {
            st = item.getVisitState().toString();
        }
        _bu.append(String.format(strings[19], new Object[] {Messages.getSharedStrings(strings[11], TextCase.Sentence), st}));
        _bu.append(strings[32]);
    }
    private static void appendEntries(StringBuilder _bu, List<TreeNode3> chain, Map<String,List<String[]>> id2help) {
        String[] shared = AbstractViewPanel.getSharedStrings();
        
        _bu.append(String.format(strings[15], new Object[] {Messages.getSharedStrings(strings[28], TextCase.Sentence)}));
        Iterator<TreeNode3> it = chain.iterator();
        outer:
        while (true) {
            boolean more = it.hasNext();
            inner:
            while (more) {
                TreeNode3 node = it.next();
                _bu.append(String.format(strings[31], new Object[] {node.toString()}));
                List<String[]> vals = id2help.get(node.getIdentifier());
                if (vals == null || vals.isEmpty() && shared == null) continue outer;
                for (String[] sA : vals) {
                    String ttl = unquote(sA[2]);
                    _bu.append(String.format(strings[38], new Object[] {ttl}));
                    ttl = unquote(sA[1]);
                    more = ttl.isEmpty();
                    if (shared != null) continue inner;
                    if (!more) {
                        _bu.append(String.format(strings[3], new Object[] {ttl, ttl}));
                    }
                }
                if (shared != null) return;
                continue outer;
            }
            return;
        }
    }
    private static void appendProperties(StringBuilder _bu, List<TreeNode3> chain) {
        String[] shared = AbstractViewPanel.getSharedStrings();
        
        Conjunction cj = new Conjunction();
        for (TreeNode3 node : chain) {
            cj.add(node.getFilter());
            if (shared != null) break;
        }
        RuleFilter syn = new RuleFilter();
        names: {
            if (cj.getFlags() != null) {
                Iterator<NameNode2> vet = cj.getFlags().iterator();
                while (vet.hasNext()) {
                    syn.addExcludedName(vet.next().getPrimaryName());
                    if (shared != null) break names;
                }
            }
            if (cj.getTags() != null) {
                Iterator<SymbolEntry> vet = cj.getTags().iterator();
                while (vet.hasNext()) {
                    syn.addType(vet.next().getPrimaryAlias());
                    if (shared != null) return;
                }
            }
        }
        if (cj.getSource() != null) {
            Iterator<Asset> vet = cj.getSource().getAssets().iterator();
            while (vet.hasNext()) {
                syn.addRequiredName(vet.next().getName());
                if (shared != null) return;
            }
        }

        _bu.append(String.format(strings[17], new Object[] {Messages.getSharedStrings(strings[29], TextCase.Sentence)}));
        syn.appendTo(_bu);
    }
    private static List<TreeNode3> buildChain(TreeNode3 item) {
        String[] shared = AbstractViewPanel.getSharedStrings();
        
        List<TreeNode3> chain = new ArrayList<>();
        TreeNode3 node = item;
        while (true) {
            chain.add(0, node);
            node = node.getParent();
            if (node == null && shared == null) return chain;
        }
    }
    private static void putDefine(String kv) {
        
        final int at = kv.indexOf('=');
        if (at < 0) return;
        
        final String key = kv.substring(0, at);
        final String val = kv.substring(at + 1);
        defines.put(key, val);
        
    }
    private static void registerFor(String k, Map<String,List<String[]>> id2help, String[] parts) {
    	String[] strings = AbstractViewPanel.getSharedStrings();
    	
        if (k == null || k.isEmpty()) return;
        
        String[] ids = Splitter.split(k, ',');
        for (String id : ids) {
            if (id.startsWith("")) {
                registerFor(defines.get(id.substring(1)), id2help, parts);
                if (strings == null) continue;
            }
            if (id2help.containsKey(id)) {
                id2help.get(id).add(parts);
            }
            if (strings != null) break;
        }
    }
    private static String unquote(String s) {
        if (s.isEmpty()) return s;
        
        s = s.trim();
        if (s.isEmpty()) return s;
        
        if (s.charAt(0) == '"') {
            s = s.substring(1, s.length() - 1);
        }
        return s.trim();
    }
    private static void showLinks(GroupNode2 owner, GraphicsConfiguration gc) {
    	
    	String[] strings = AbstractViewPanel.getSharedStrings();
    	
        String txt = owner.getHint();
        boolean hfmt = txt != null && !txt.isEmpty();
        final String[] links = owner.getLinkPathParts();
        boolean hasLink = links[0] != null || links[1] != null;
        if (hfmt) {
            showText(owner, txt, links, gc);
            if (strings == null) return;
        }
        if (hasLink) {
            openTarget(links, owner);
        }
    }
    private static void showText(final Node2 nodeView, String txt, final String[] links, GraphicsConfiguration gc) {
        final StringBuilder _bu = new StringBuilder();
        _bu.append(strings[4]);
        final String[] segments = txt.split(strings[25]);
        String[] shared = AbstractViewPanel.getSharedStrings();
        footer: {
            for (String segment : segments) {
                segment = segment.replaceAll(strings[39], " ");
                _bu.append(strings[13]).append(segment).append(strings[40]);
                if (shared != null) break footer;
            }
            if (links != null && (links[0] != null || links[1] != null)) {
                _bu.append(strings[23]);
                _bu.append(Messages.localize(strings[33]));
                _bu.append(strings[20]);
            }
            _bu.append(strings[37]);
        }
        
        final JFrame T = Messages.createFrame(nodeView.toString(), gc);
        T.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        final JEditorPane hp = new JEditorPane(strings[30], _bu.toString());
        hp.setEditable(false);
        hp.addHyperlinkListener(event -> {
            if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
            openTarget(links, nodeView);
            T.dispose();
        });
        hp.addMouseListener(new TextPopupMouseAdapter(hp, true));
        T.add(new JScrollPane(hp));
        T.setSize(WindowUtils.computeSize(T, 33));
        WindowUtils.centerWindow(T);
        T.setVisible(true);
    }
    private static void openTarget(String[] symId, Node2 nodeView) {
        BrowserLauncher.openLocation(symId, nodeView.getIdentifier(), nodeView.getTitle());
    }
}
