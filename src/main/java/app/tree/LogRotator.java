package app.tree;

import java.io.File;

public class LogRotator {
    private static final String[] patterns;

    static {
        // Decode the string table, stored as two encoded blocks of length-prefixed chunks.
        String[] decoded = new String[6];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\b';
        int position = -1;
        int key = 111;
        boolean lastBlock = false;
        while (true) {
            if (block.isEmpty()) break;
            position++;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blockLength) {
                chunkLength = block.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = block.length();
            chunkLength = '\u0002';
            position = -1;
            key = 67;
            lastBlock = true;
        }
        patterns = decoded;
    }

    public static void rotateBackups(int count, File file) {
        Messages[] styles = AppLog.getRowStyles();
        if (file == null) {
            return;
        }
        File directory = file.getParentFile();
        String baseName = file.getName();
        String extension = null;
        int dotIndex = baseName.lastIndexOf(46);
        if (dotIndex > 0) {
            extension = baseName.substring(dotIndex + 1);
            baseName = baseName.substring(0, dotIndex);
        }

        for(int index = count; index > 0; --index) {
            String targetName;
            String sourceName;
            names: {
                if (extension == null) {
                    targetName = String.format(patterns[5], baseName, index);
                    if (index > 1) {
                        sourceName = String.format(patterns[2], baseName, index - 1);
                        if (styles == null) {
                            break names;
                        }
                    }

                    sourceName = String.format(patterns[4], baseName);
                    if (styles == null) {
                        break names;
                    }
                }

                targetName = String.format(patterns[0], baseName, index, extension);
                if (index > 1) {
                    sourceName = String.format(patterns[3], baseName, index - 1, extension);
                    if (styles == null) {
                        break names;
                    }
                }

                sourceName = String.format(patterns[1], baseName, extension);
            }

            // Shift each backup one slot up, dropping the one in the target slot.
            File target = new File(directory, targetName);
            File source = new File(directory, sourceName);
            if (target.exists()) {
                target.delete();
            }

            if (source.exists()) {
                source.renameTo(target);
            }

            if (styles != null) {
                break;
            }
        }

    }
}
