package app.tree;

import java.security.MessageDigest;
import java.util.Arrays;

public class AesKeySchedule {

    private final int keyBits;
    private byte[][] state;
    byte[][][] roundKeys;
    int roundCount;
    private static final int[] rcon;
    private static final String[] strings;

    static {
        // Decodes the packed string table in chunks.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;
        outer:
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            int end = chars.length;
            int key = 5;
            boolean checkEnd = end > 1;
            while (true) {
                if (!checkEnd) {
                    int mask = key;
                    int index = position;
                    while (true) {
                        char ch = chars[index];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 71;
                                break;
                            case 1:
                                salt = 9;
                                break;
                            case 2:
                                salt = 80;
                                break;
                            case 3:
                                salt = 43;
                                break;
                            case 4:
                                salt = 42;
                                break;
                            case 5:
                                salt = 125;
                                break;
                            default:
                                salt = 21;
                                break;
                        }
                        chars[index] = (char) (ch ^ (mask ^ salt));
                        position++;
                        if (key != 0) {
                            break;
                        }
                        mask = key;
                        index = key;
                    }
                    checkEnd = true;
                    continue;
                }
                if (end <= position) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    rcon = new int[]{};
                    break outer;
                }
                checkEnd = false;
            }
        }
    }

    AesKeySchedule(byte[] salt, char[] password) {
        try {
            Strings[] guard = Guards.current();
            this.roundCount = 10;
            this.keyBits = 128;
            byte[] passwordBytes = new byte[password.length];
            int i = 0;
            while (i < passwordBytes.length) {
                passwordBytes[i] = (byte) password[i];
                i++;
                if (guard != null) {
                    break;
                }
            }

            MessageDigest digest;
            int round;
            try {
                digest = MessageDigest.getInstance(strings[0]);
                round = 0;
            } catch (Exception e) {
                throw new RuntimeException(strings[1]);
            }

            // Hash password and salt repeatedly.
            while (true) {
                if (round < 10) {
                    try {
                        digest.update(passwordBytes);
                        digest.update(salt);
                        round++;
                        if (guard != null) {
                            break;
                        }
                        if (guard == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }
                }
                Arrays.fill(passwordBytes, (byte) 0);
                break;
            }

            byte[] hash = digest.digest();
            this.state = this.newZeroedState();
            int index = 0;
            while (index < 16) {
                try {
                    this.state[index & 3][index >> 2] = hash[index];
                    index++;
                    if (guard != null) {
                        return;
                    }
                    if (guard == null) {
                        continue;
                    }
                } catch (Exception e) {
                    throw passThrough(e);
                }
                break;
            }

            this.expandKey();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void expandKey() {
        try {
            Strings[] guard = Guards.current();
            int rconIndex = 0;
            int keyColumns = 4;
            this.roundCount = 10;
            byte[][] words = new byte[4][8];
            this.roundKeys = new byte[this.roundCount + 1][4][4];

            // Copy the key columns into the working words.
            int column = 0;
            int start;
            while (true) {
                if (column < keyColumns) {
                    start = 0;
                    if (guard != null) {
                        break;
                    }
                    int row = start;
                    while (true) {
                        if (row < 4) {
                            try {
                                words[row][column] = this.state[row][column];
                                row++;
                                if (guard != null) {
                                    break;
                                }
                                if (guard == null) {
                                    continue;
                                }
                            } catch (RuntimeException e) {
                                throw passThrough(e);
                            }
                        }
                        column++;
                        break;
                    }
                    if (guard == null) {
                        continue;
                    }
                }
                start = 0;
                break;
            }

            int word = start;
            int sourceColumn = 0;
            int current = 0;
            int total = 0;
            int ready;
            while (true) {
                if (sourceColumn >= keyColumns) {
                    ready = 0;
                    break;
                }
                try {
                    current = word;
                    total = (this.roundCount + 1) * 4;
                    if (guard != null) {
                        ready = 1;
                        break;
                    }
                    if (current >= total) {
                        ready = 0;
                        break;
                    }
                } catch (RuntimeException e) {
                    throw passThrough(e);
                }
                int row = 0;
                while (true) {
                    if (row < 4) {
                        try {
                            this.roundKeys[word / 4][row][word % 4] = words[row][sourceColumn];
                            row++;
                            if (guard != null) {
                                break;
                            }
                            if (guard == null) {
                                continue;
                            }
                        } catch (RuntimeException e) {
                            throw passThrough(e);
                        }
                    }
                    sourceColumn++;
                    word++;
                    break;
                }
                if (guard != null) {
                    ready = 0;
                    break;
                }
            }

            schedule:
            while (true) {
                if (ready != 0) {
                    int begin;
                    if (current < total) {
                        begin = 0;
                        if (guard == null) {
                            // Substitute the rotated last column into the first one.
                            int row = begin;
                            while (true) {
                                if (row < 4) {
                                    int boxIndex = words[row + 1 & 3][keyColumns - 1] & 0xff;
                                    try {
                                        words[row][0] ^= AesBlockCipher.sbox[boxIndex];
                                        row++;
                                        if (guard != null) {
                                            break;
                                        }
                                        if (guard == null) {
                                            continue;
                                        }
                                    } catch (RuntimeException e) {
                                        throw passThrough(e);
                                    }
                                }
                                words[0][0] ^= rcon[rconIndex++];
                                break;
                            }

                            int nextColumn = 1;
                            int first;
                            while (true) {
                                if (nextColumn < keyColumns) {
                                    first = 0;
                                    if (guard != null) {
                                        break;
                                    }
                                    int r = first;
                                    while (true) {
                                        if (r < 4) {
                                            try {
                                                words[r][nextColumn] ^= words[r][nextColumn - 1];
                                                r++;
                                                if (guard != null) {
                                                    break;
                                                }
                                                if (guard == null) {
                                                    continue;
                                                }
                                            } catch (RuntimeException e) {
                                                throw passThrough(e);
                                            }
                                        }
                                        nextColumn++;
                                        break;
                                    }
                                    if (guard == null) {
                                        continue;
                                    }
                                }
                                first = 0;
                                break;
                            }

                            int copyColumn = first;
                            copy:
                            while (copyColumn < keyColumns) {
                                current = word;
                                total = (this.roundCount + 1) * 4;
                                if (guard != null) {
                                    ready = 1;
                                    continue schedule;
                                }
                                if (current >= total) {
                                    break;
                                }
                                int r = 0;
                                while (true) {
                                    if (r < 4) {
                                        try {
                                            this.roundKeys[word / 4][r][word % 4] = words[r][copyColumn];
                                            r++;
                                            if (guard == null) {
                                                if (guard == null) {
                                                    continue;
                                                }
                                                copyColumn++;
                                                word++;
                                            }
                                        } catch (RuntimeException e) {
                                            throw passThrough(e);
                                        }
                                    } else {
                                        copyColumn++;
                                        word++;
                                    }
                                    if (guard != null) {
                                        break;
                                    }
                                    continue copy;
                                }
                                break;
                            }
                            if (guard == null) {
                                ready = 0;
                                continue;
                            }
                            begin = 0;
                        }
                    } else {
                        begin = 0;
                    }

                    // Wipe the working words.
                    int row = begin;
                    while (row < words.length) {
                        Arrays.fill(words[row], (byte) 0);
                        row++;
                        if (guard != null) {
                            break;
                        }
                    }
                    return;
                }
                current = word;
                total = (this.roundCount + 1) * 4;
                ready = 1;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private byte[][] newZeroedState() {
        try {
            Strings[] guard = Guards.current();
            byte[][] result = new byte[4][8];
            int row = 0;
            while (row < 4) {
                int column = 0;
                while (true) {
                    if (column < 8) {
                        try {
                            result[row][column] = 0;
                            column++;
                            if (guard != null) {
                                break;
                            }
                            if (guard == null) {
                                continue;
                            }
                        } catch (RuntimeException e) {
                            throw passThrough(e);
                        }
                    }
                    row++;
                    break;
                }
                if (guard != null) {
                    return result;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
