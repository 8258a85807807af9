package app.tree;

import java.util.Arrays;
import java.util.List;

public class ValueCalculator implements Cell3
{
  private final TreeNode6 account;
  private final Item event;
  private final Quantity baseValue;
  private final Quantity scaledValue;
  private final Grade defaultRate;
  private Quantity[] computedValues;
  private Quantity[] defaultedValues;
  private Grade[] rates;
    private static final String[] labels;

    static {
        final String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char size = '\u0004';
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            ++pos;
            final char[] chunk = encoded.substring(pos, pos + size).toCharArray();
            final int chunkLength = chunk.length;
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (102 ^ mask));
                i++;
            } while (i < chunkLength);
            decoded[index++] = new String(chunk).intern();
            if ((pos += size) >= encodedLength) {
                break;
            }
            size = encoded.charAt(pos);
        }

        labels = decoded;
    }

  ValueCalculator(TreeNode6 account, Item event)
  {
    Workspace model = account.project;
    model.getSettingsStore();
    this.account = account;
    TreeNode6 column = event.getKind();
    Messages[] msg = ReflectiveExecutor.defaultMessages();
    this.event = event;

    int confidence;
    if (account == column)
    {
      confidence = 100;
    }
    else
    {
      Category2 topNode = EntryRegistry2.getNullEntry();
      Percentage edgeRule = account.getEdgeWeight(column);
      if (edgeRule == null)
      {
        confidence = 0;
        if (msg != null)
        {
          Messages.init(new String[5]);
          confidence = edgeRule.combine(topNode, topNode);
        }
      }
      else
      {
        confidence = edgeRule.combine(topNode, topNode);
      }
    }

    Tier rule = account.getRuleFor(event.createRenderer(null));
    Quantity conditionalValue = rule == null ? Quantity.blank() : rule.effectiveValue();

    double combinedRatio;
    Quantity base;
    if (confidence == 100)
    {
      combinedRatio = Quantity.valueOf(conditionalValue);
      base = conditionalValue;
      if (msg != null)
      {
        combinedRatio = confidence * Quantity.valueOf(conditionalValue) / 100.0D;
        base = Quantity.fromDouble(model, combinedRatio);
      }
    }
    else
    {
      combinedRatio = confidence * Quantity.valueOf(conditionalValue) / 100.0D;
      base = Quantity.fromDouble(model, combinedRatio);
    }
    baseValue = base;

    Measure speed = event.createFallbackRenderer(null);

    if (model.isFastMode())
    {
      Grade rate = Grade.fromGauge(combinedRatio, speed);
      if (msg == null)
      {
        defaultRate = rate;
        scaledValue = null;
        return;
      }
    }

    defaultRate = null;
    scaledValue = Quantity.fromDouble(model, combinedRatio * speed.getValue());
  }

  @Override
  public void recalculate()
  {
    Workspace model = account.project;
    List colList = model.getModuleLoader().getAttributeList();
    Messages[] msg = ReflectiveExecutor.defaultMessages();
    model.getSettingsStore();
    TreeNode6 column = event.getKind();
    int columnCount = event.getPriority();

    if ((computedValues == null) || (computedValues.length != columnCount))
    {
      computedValues = new Quantity[columnCount];
      defaultedValues = new Quantity[columnCount];
      rates = new Grade[columnCount];
    }

    Arrays.fill(computedValues, baseValue);
    Arrays.fill(defaultedValues, scaledValue);
    Arrays.fill(rates, defaultRate);

    int confidence;
    if (account == column)
    {
      confidence = 100;
    }
    else
    {
      Category2 topNode = EntryRegistry2.getNullEntry();
      Percentage edgeRule = account.getEdgeWeight(column);
      if (edgeRule == null)
      {
        confidence = 0;
        if (msg != null)
          confidence = edgeRule.combine(topNode, topNode);
      }
      else
      {
        confidence = edgeRule.combine(topNode, topNode);
      }
    }

    for (int c = 0; c < columnCount; ++c)
    {
      TreeNode4 col = (TreeNode4)colList.get(c);
      MethodInfo cell = event.createRenderer(col);
      Tier rule = account.getRuleFor(cell);
      Quantity conditionalValue = rule == null ? Quantity.blank() : rule.effectiveValue();

      double combinedRatio;
      if (confidence == 100)
      {
        combinedRatio = Quantity.valueOf(conditionalValue);
        computedValues[c] = conditionalValue;
        if (msg != null)
        {
          combinedRatio = confidence * Quantity.valueOf(conditionalValue) / 100.0D;
          computedValues[c] = Quantity.fromDouble(model, combinedRatio);
        }
      }
      else
      {
        combinedRatio = confidence * Quantity.valueOf(conditionalValue) / 100.0D;
        computedValues[c] = Quantity.fromDouble(model, combinedRatio);
      }

      Measure speed = event.createFallbackRenderer(col);
      if (model.isFastMode())
      {
        rates[c] = Grade.fromGauge(combinedRatio, speed);
        if (msg != null)
          defaultedValues[c] = Quantity.fromDouble(model, combinedRatio * speed.getValue());
      }
      else
      {
        defaultedValues[c] = Quantity.fromDouble(model, combinedRatio * speed.getValue());
      }

      if (msg != null)
        break;
    }
  }

  @Override
  public Quantity getDefaultValue()
  {
    return getDefaultedValue(null);
  }

  @Override
  public Item getRecord()
  {
    return this.event;
  }

  @Override
  public TreeNode6 getAccount() {
    return this.account;
  }

  @Override
  public Category2 createContext() {
    return EntryRegistry2.getNullEntry();
  }

  @Override
  public TreeNode6 getTargetAccount() {
    return this.event.getKind();
  }

  @Override
  public AbstractItem getSchedule() {
    return this.event.getOrigin();
  }

  @Override
  public Measure getRateFor(TreeNode4 col) {
    return this.event.createFallbackRenderer(col);
  }

  @Override
  public Category2 createSummaryContext() {
    return EntryRegistry2.getNullEntry();
  }

  @Override
  public Quantity getBaseValue() {
    return this.baseValue;
  }

  @Override
  public Category2 createEmptyContext() {
    return EntryRegistry2.getNullEntry();
  }

  @Override
  public Cashflows getConfig()
  {
    return this.event.getGroup();
  }

  @Override
  public Grade getDefaultRate() {
    return getCachedRate(null);
  }

  @Override
  public Quantity getComputedValue(TreeNode4 col) {
    return TreeNode4.isNone(col) ? this.baseValue : this.computedValues[col.getIndex()];
  }

  @Override
  public Grade getCachedRate(TreeNode4 col) {
    if (TreeNode4.isNone(col)) {
      return this.defaultRate;
    }
    try
    {
      return this.rates[col.getIndex()];
    } catch (Exception e) {
      AppLog.printPair(labels[1], (Object) labels[0]);
    }
    return this.defaultRate;
  }

  @Override
  public Quantity getDefaultedValue(TreeNode4 col) {
    return TreeNode4.isNone(col) ? this.scaledValue : this.defaultedValues[col.getIndex()];
  }

  @Override
  public Asset getState() {
    return this.event.getState();
  }
}
