/*
 * Turns the child elements of one named group in an HTML document into NameNode2 items and
 * attaches them under a parent node in the primary store. loadFromFile parses the file, passes the
 * tree to loadFromNode and reports any failure through ErrorDialogs. The items are kept in one
 * shared static list that is cleared and refilled in place. getCachedItems returns that same list
 * and fills it from the store's item root when it is empty.
 */
package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemLoader
{
    private static final List<NameNode2> cachedItems;
    private static final String[] stringTable;

    /**
     * A null node or a missing group leaves everything untouched; otherwise the cache is cleared
     * before any item is built.
     */
    public static void loadFromNode(Node htmlNode)
    {
        var strArray = AppRegistry.getResources();
        if (htmlNode == null)
        {
            return;
        }
        var group = htmlNode.firstElementByName(stringTable[4]);
        if (group == null)
        {
            return;
        }
        cachedItems.clear();
        var deviceList = AppRegistry.getStore();
        NameNode2 parentNode = null;
        for (var elements = group.childElementsByName(stringTable[0]).iterator(); elements.hasNext();)
        {
            Node elem = (Node) elements.next();
            // Elements without the attribute get a default id numbered by the current cache size,
            // so the third item becomes stringTable[2] followed by "2".
            var itemId = elem.putAttribute("", stringTable[2] + cachedItems.size());
            var itemLabel = elem.outerHtml();
            // The node name is a prefix plus the id, and the label is the element's full outer
            // HTML.
            var item = new NameNode2(stringTable[3] + itemId, itemLabel, deviceList);
            if (strArray == null)
            {
                parentNode = item;
                break;
            }
            cachedItems.add(item);
        }
        if (parentNode == null)
        {
            // The parent is looked up by name in the store. If it is absent the method returns
            // with the cache rebuilt but nothing attached.
            parentNode = deviceList.findNode(stringTable[5]);
        }
        if (parentNode == null)
        {
            return;
        }
        // The parent is refreshed once, then each cached item is attached in document order.
        deviceList.refresh(parentNode);


        for (var curr = cachedItems.iterator(); curr.hasNext();)
        {
            deviceList.attach(parentNode, curr.next());
            if (strArray == null)
            {
                return;
            }
        }
        
    }
    /**
     * Any exception, including parse failures, is reported instead of thrown. The name shown falls
     * back to stringTable[1] if the file name cannot be read.
     */
    public static void loadFromFile(File sourceFile)
    {
        try
        {
            var htmlNode = HtmlParser.parse(sourceFile);
            ItemLoader.loadFromNode(htmlNode);
        }
        catch (Exception e)
        {
            var nameRef = stringTable[1];
            try
            {
                nameRef = sourceFile.getName();
            }
            catch (Exception ignored)
            {
            }
            ErrorDialogs.reportException(nameRef, e);
        }
    }
    public static List<NameNode2> getCachedItems()
    {
        
            // The cache is filled only while empty. If the item root is missing it stays empty and
            // the lookup is retried on the next call.
            if (cachedItems.size() == 0)
            {
                var registryRef = AppRegistry.getStore();
                var itemRoot = registryRef.findNode(stringTable[6]);
                if (itemRoot != null)
                {
                    cachedItems.addAll(itemRoot.getPublicChildren());
                }
            }
            return cachedItems;
        
    }

    static
    {
        // Decodes the string table from two encoded parts
        String[] decodedParts = new String[7];
        int i = 0;
        String encoded = "";
        int length = encoded.length();
        int blockSize = 4;
        int key = 56;
        boolean lastPart = false;
        int off = -1;
        while (true)
        {
            if (encoded.isEmpty()) break;
            off++;
            char[] chars = encoded.substring(off, off + blockSize).toCharArray();
            int charIdx = 0;
            do
            {
                int mask;
                switch (charIdx % 7)
                {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask));
                charIdx++;
            } while (charIdx < chars.length);
            decodedParts[i++] = new String(chars).intern();
            // The character after each block gives the next block's length.
            off += blockSize;
            if (off < length)
            {
                blockSize = encoded.charAt(off);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            // Starts the second part with a new key and block size; lastPart stops the loop after
            // it.
            encoded = "";
            length = encoded.length();
            blockSize = 25;
            key = 55;
            lastPart = true;
            off = -1;
        }
        stringTable = decodedParts;
        // Created after the table so the cache begins empty.
        cachedItems = new ArrayList<>();
    }
}
