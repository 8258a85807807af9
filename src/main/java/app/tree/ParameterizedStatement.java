package app.tree;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

// Represents a database statement with parameter placeholders.
// This class is a wrapper around a PreparedStatement.
public class ParameterizedStatement {

  private static Messages[] errorHandlers;

  public ParameterizedStatement(DbConnection connectionSource, String sqlTemplate)
      throws SQLException {
    TableDropper.addTable(sqlTemplate);
    this.connectionSource = connectionSource;
    Connection connection = connectionSource.getConnection();

    dialect = SqlHelper.dialectFor(sqlTemplate);
    if (dialect == null) {
      // This should not happen.
      throw new RuntimeException(ParameterizedStatement.messages[0] + sqlTemplate);
    }
    preparedStatement = connection.prepareStatement(dialect.render(connectionSource, parameterIndexes));
  }

  public void setString(String name, String value) throws SQLException {
    Messages[] save = getErrorHandlers();
    if (preparedStatement == null) return;
    int index = indexOf(name);
    if (index < 0) return;
    try {
      // Limit the input string to the max width of the DB column.
      int maxLength = dialect.maxLength(name); // this returns the number of bytes (not characters)
      if (maxLength > 0 && value != null) {
        String save2 = value;
        int length1 = value.length();
        while (toUtf8Bytes(value).length > maxLength) {
          value = value.substring(0, value.length() - 1);
          if (save != null) return;
        }
        if (value.length() < length1) {
          LogWindow.logFormat(LogLevel.WARNING, messages[2], save2, value);
        }
      }

      preparedStatement.setString(index, value);
    } catch (SQLException e) {
      throw e;
    } catch (Exception shouldNotHappen) {
      preparedStatement.setString(index, "");
    }
  }

  // The placeholder name does not have to exist.
  // If it does not exist, ignore it.
  private int indexOf(String paramName) {
    try {
      return parameterIndexes.get(paramName);
    } catch (Exception shouldNotHappen) {
      if (!paramName.equalsIgnoreCase(messages[6])) {
        LogWindow.logFormat(LogLevel.ERROR, messages[3], paramName, dialect.describe());
      }
    }
    return -1;
  }

  // Returns the byte representation of s, using UTF-8 encoding.
  private byte[] toUtf8Bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  void setBoolean(String paramName, boolean booleanValue) throws SQLException {
    if (preparedStatement == null) return;
    int i = indexOf(paramName);

    if (i >= 0) {
      preparedStatement.setBoolean(i, booleanValue);
    }
  }

  public void setInt(String paramName, int value) throws SQLException {
    if (preparedStatement == null) return;
    int i = indexOf(paramName);

    if (i >= 0) {
      preparedStatement.setInt(i, value);
    }
  }

  void setFloat(String paramName, float value) throws SQLException {
    if (preparedStatement == null) return;
    int i = indexOf(paramName);

    if (i >= 0) {
      preparedStatement.setFloat(i, value);
    }
  }

  // Set the named parameter to the current date and time.
  public void setNow(String name) throws SQLException {
    setTimeMillis(name, System.currentTimeMillis());
  }

  void setTimeMillis(String paramName, long value) throws SQLException {
    if (value < 1) value = 1;
    setTimestamp(paramName, new Timestamp(value));
  }

  private void setTimestamp(String paramName, Timestamp ts) throws SQLException {
    if (preparedStatement == null) return;
    int i = indexOf(paramName);

    if (i >= 0) {
      preparedStatement.setTimestamp(i, ts);
    }
  }

  public void addBatch() throws SQLException {
    if (preparedStatement == null) return;
    if (indexOf(messages[6]) >= 0) setString(messages[6], connectionSource.getSchemaName());
    SqlHelper.addBatch(connectionSource, preparedStatement, dialect);
    batchCount++;
  }

  public void addBatchOrExecute() throws SQLException {
    batchState = 1;

    if (preparedStatement == null) return;
    if (!supportsBatchUpdates()) {
      addBatch();
      return;
    }

    if (indexOf(messages[5]) >= 0) setString(messages[6], connectionSource.getSchemaName());
    SqlHelper.addOrExecute(connectionSource, preparedStatement, dialect);
    batchCount++;
  }

  public void executeBatch() throws SQLException {
    if (batchCount == 0) return;

    if (batchState != 1) AppLog.printPair(ParameterizedStatement.messages[1], batchState);
    batchState = 2;

    if (!supportsBatchUpdates()) return;
    if (preparedStatement != null) preparedStatement.executeBatch();
  }

  // Returns true if the database supports batch updates.
  private boolean supportsBatchUpdates() {
    if (batchSupported == null) {
      try {
        DatabaseMetaData dbmd = connectionSource.getConnection().getMetaData();
        if (dbmd != null && dbmd.supportsBatchUpdates()) {
          return batchSupported = true;
        }
      } catch (Exception ignore) {
      }
      AppLog.printLine(ParameterizedStatement.messages[4]);
      batchSupported = false;
    }
    return batchSupported;
  }

  public int getBatchCount() {
    return batchCount;
  }

  private final PreparedStatement preparedStatement;
  private final QueryDialect dialect;
  private final Map<String, Integer> parameterIndexes = new HashMap<>();
  private final DbConnection connectionSource;
  private int batchCount = 0;
  private Boolean batchSupported;
  // 0 = no batch call yet, 1 = addBatchOrExecute called, 2 = executeBatch called
  private int batchState = 0;

  public static void setErrorHandlers(Messages[] value) {
    errorHandlers = value;
  }

  public static Messages[] getErrorHandlers() {
    return errorHandlers;
  }

  private static final String[] messages;

  // Decodes the message table.
  static {
    String[] decoded = new String[7];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    setErrorHandlers(null);
    char partLength = '\t';
    int position = -1;
    outer:
    while (true) {
      if (data.isEmpty()) break;
      int key = 116;
      position++;
      String part = data.substring(position, position + partLength);
      int mode = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 53;
              break;
            case 1:
              mask = 70;
              break;
            case 2:
              mask = 47;
              break;
            case 3:
              mask = 35;
              break;
            case 4:
              mask = 108;
              break;
            case 5:
              mask = 58;
              break;
            default:
              mask = 123;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < length);
        String value = new String(chars).intern();
        switch (mode) {
          case 0:
            decoded[count++] = value;
            if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              break;
            }
            break outer;
          default:
            decoded[count++] = value;
            if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              continue outer;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0007';
            position = -1;
            break;
        }
        key = 121;
        position++;
        part = data.substring(position, position + partLength);
        mode = 0;
      }
    }
    messages = decoded;
  }
}
