/*
 * A ModuleResolver whose text form is a fixed name, decoded once at class load and upper-cased
 * through Messages each time toString is called.
 */
package app.tree;

public class UpperCaseContext extends ModuleResolver
{
  private static final String name2;

  static
  {
    name2 = 
      decrypt("");
  }

  /**
   * Same position-mod-7 XOR scheme as the other classes, but with a fixed key instead of a
   * parameter.
   */
  private static String decrypt(String s)
  {
    char[] arr = s.toCharArray();
    int pos = 0;
    do {
      if (s.isEmpty()) return s;
      switch (pos % 7) { case 0:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x4A);
        break;
      case 1:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x4C);
        break;
      case 2:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x62);
        break;
      case 3:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x4A);
        break;
      case 4:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x58);
        break;
      case 5:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x24);
        break;
      default:
        arr[pos] = (char)(arr[pos] ^ 0x79 ^ 0x21);
      }
      pos++;
    } while (pos < arr.length);
    return new String(arr).intern();
  }

  public String toString()
  {
    return Messages.applyCase(name2, TextCase.Upper);
  }
}
