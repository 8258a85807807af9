package app.tree;

import java.util.Arrays;
import java.util.List;

public class ValueCalculator implements Cell3
{
  private final ConfigSource2 account;
  private final Event event;
  private final Aggregator baseValue;
  private final Aggregator scaledValue;
  private final IndexedValue defaultRate;
  private Aggregator[] computedValues;
  private Aggregator[] defaultedValues;
  private IndexedValue[] rates;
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

  ValueCalculator(ConfigSource2 account, Event event)
  {
    Workspace model = account.project;
    model.getSettingsStore();
    this.account = account;
    ConfigSource2 column = event.getKind();
    Messages[] msg = ReflectiveExecutor.defaultMessages();
    this.event = event;

    int confidence;
    if (account == column)
    {
      confidence = 100;
    }
    else
    {
      Category2 topNode = LayoutAxis.getNullEntry();
      RuleSet edgeRule = account.getEdgeWeight(column);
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

    InfoBundle rule = account.getRuleFor(event.createRenderer(null));
    Aggregator conditionalValue = rule == null ? Aggregator.blank() : rule.effectiveValue();

    double combinedRatio;
    Aggregator base;
    if (confidence == 100)
    {
      combinedRatio = Aggregator.valueOf(conditionalValue);
      base = conditionalValue;
      if (msg != null)
      {
        combinedRatio = confidence * Aggregator.valueOf(conditionalValue) / 100.0D;
        base = Aggregator.fromDouble(model, combinedRatio);
      }
    }
    else
    {
      combinedRatio = confidence * Aggregator.valueOf(conditionalValue) / 100.0D;
      base = Aggregator.fromDouble(model, combinedRatio);
    }
    baseValue = base;

    Measure speed = event.createFallbackRenderer(null);

    if (model.isFastMode())
    {
      IndexedValue rate = IndexedValue.fromGauge(combinedRatio, speed);
      if (msg == null)
      {
        defaultRate = rate;
        scaledValue = null;
        return;
      }
    }

    defaultRate = null;
    scaledValue = Aggregator.fromDouble(model, combinedRatio * speed.getValue());
  }

  @Override
  public void recalculate()
  {
    Workspace model = account.project;
    List colList = model.getModuleLoader().getAttributeList();
    Messages[] msg = ReflectiveExecutor.defaultMessages();
    model.getSettingsStore();
    ConfigSource2 column = event.getKind();
    int columnCount = event.getPriority();

    if ((computedValues == null) || (computedValues.length != columnCount))
    {
      computedValues = new Aggregator[columnCount];
      defaultedValues = new Aggregator[columnCount];
      rates = new IndexedValue[columnCount];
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
      Category2 topNode = LayoutAxis.getNullEntry();
      RuleSet edgeRule = account.getEdgeWeight(column);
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
      Attribute col = (Attribute)colList.get(c);
      MethodInfo cell = event.createRenderer(col);
      InfoBundle rule = account.getRuleFor(cell);
      Aggregator conditionalValue = rule == null ? Aggregator.blank() : rule.effectiveValue();

      double combinedRatio;
      if (confidence == 100)
      {
        combinedRatio = Aggregator.valueOf(conditionalValue);
        computedValues[c] = conditionalValue;
        if (msg != null)
        {
          combinedRatio = confidence * Aggregator.valueOf(conditionalValue) / 100.0D;
          computedValues[c] = Aggregator.fromDouble(model, combinedRatio);
        }
      }
      else
      {
        combinedRatio = confidence * Aggregator.valueOf(conditionalValue) / 100.0D;
        computedValues[c] = Aggregator.fromDouble(model, combinedRatio);
      }

      Measure speed = event.createFallbackRenderer(col);
      if (model.isFastMode())
      {
        rates[c] = IndexedValue.fromGauge(combinedRatio, speed);
        if (msg != null)
          defaultedValues[c] = Aggregator.fromDouble(model, combinedRatio * speed.getValue());
      }
      else
      {
        defaultedValues[c] = Aggregator.fromDouble(model, combinedRatio * speed.getValue());
      }

      if (msg != null)
        break;
    }
  }

  @Override
  public Aggregator getDefaultValue()
  {
    return getDefaultedValue(null);
  }

  @Override
  public Event getRecord()
  {
    return this.event;
  }

  @Override
  public ConfigSource2 getAccount() {
    return this.account;
  }

  @Override
  public Category2 createContext() {
    return LayoutAxis.getNullEntry();
  }

  @Override
  public ConfigSource2 getTargetAccount() {
    return this.event.getKind();
  }

  @Override
  public RangedValue getSchedule() {
    return this.event.getOrigin();
  }

  @Override
  public Measure getRateFor(Attribute col) {
    return this.event.createFallbackRenderer(col);
  }

  @Override
  public Category2 createSummaryContext() {
    return LayoutAxis.getNullEntry();
  }

  @Override
  public Aggregator getBaseValue() {
    return this.baseValue;
  }

  @Override
  public Category2 createEmptyContext() {
    return LayoutAxis.getNullEntry();
  }

  @Override
  public Cashflows getConfig()
  {
    return this.event.getGroup();
  }

  @Override
  public IndexedValue getDefaultRate() {
    return getCachedRate(null);
  }

  @Override
  public Aggregator getComputedValue(Attribute col) {
    return Attribute.isNone(col) ? this.baseValue : this.computedValues[col.getIndex()];
  }

  @Override
  public IndexedValue getCachedRate(Attribute col) {
    if (Attribute.isNone(col)) {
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
  public Aggregator getDefaultedValue(Attribute col) {
    return Attribute.isNone(col) ? this.scaledValue : this.defaultedValues[col.getIndex()];
  }

  @Override
  public Bits getState() {
    return this.event.getState();
  }
}
