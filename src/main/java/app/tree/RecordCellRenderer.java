package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RecordCellRenderer extends JLabel implements TableCellRenderer {
   /**
    * Модель строк таблицы
    */
   private final AbstractRowModel model;
   /**
    * Проверка прав на значения по каждому столбцу
    */
   private AccessChecker checker;
   /**
    * Формат значения
    */
   private final static String valueFormat = "".toString();
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value,
           boolean isSelected, boolean hasFocus, int rowToView, int columnToView) {
      AppLog.getRowStyles();
      //Настройка фона ячейки по чётности строки
      setBackground(Messages.rowColors[rowToView & 1]);
      //Настройка шрифта ячейки
      setForeground(Color.BLACK);
      //Если включено выделение
      if (isSelected) {
         //то устанавливаем фон выделения
         setBackground(table.getSelectionBackground());
      }
      //Если значению соответствует пустое значение
      if (null == value) {
         //то выводим пустое значение
         setText(null);
      //в противном случае
      } else {
         try {
            /**
             * Значение по просмотровому индексу строки
             */
            Object rowValue = model.valueAt(rowToView);
            /**
             * Просмотровый индекс столбца в модельный
             */
            int columnToModel = table.convertColumnIndexToModel(columnToView);
            //Ядро приложения
            BaseEvaluator baseEvaluator = model.getRoot();
            //Атрибут по столбцу модели
            TreeNode4 attribute = model.getNode(columnToModel);
            //Если значение строки является узлом дерева
            if (rowValue instanceof TreeItem) {
                //Узел текущей строки
                TreeItem node = (TreeItem) rowValue;
                /**
                 * Оценка доступа к узлу
                 */
                Decision evalDecision = baseEvaluator.getContext().getDecisionTable().decide(node);
                //Если запись по значению не оценена
                if (evalDecision == Decision.NO) {
                    //то текст пустой
                    setText(null);
                //в противном случае
                } else {
                    //Если у узла есть записи в контексте
                    if (TreeItem.hasEntriesIn(node, baseEvaluator.getContext())) {
                        /**
                         * Результат оценки узла по атрибуту равен 1
                         */
                        boolean userDecision = 1 == baseEvaluator.getContext().evaluate(node, attribute);
                        //Если атрибут не является разбиением
                        if (!attribute.isPartition() && userDecision) {
                            //то выводим текст Score.NS
                            setText(Score.NS.getText());
                        //иначе, если оценка положительна
                        } else if (userDecision) {
                            //то выводим текст без формата
                            setText(value.toString());
                        //в противном случае
                        } else {
                            //то выводим текст по формату
                            setText(String.format(valueFormat, value));
                        }
                    //в противном случае
                    } else {
                        //то текст значения
                        setText(value.toString());
                    }
                }
                //Если проверка прав задана
                if (null != checker) {
                    /**
                     * Результат проверки прав по столбцу
                     */
                    AccessResult accessResult = checker.check(
                        node.getType(), 
                        //Ядро приложения
                        model.getRoot(), 
                        //Атрибут по столбцу
                        attribute);
                    //Если доступ полный
                    if (accessResult == AccessResult.FULL) {
                        //то окрашиваем фон в зеленый цвет
                        setBackground(Color.GREEN);
                    }
                    //Если доступ отсутствует
                    if (accessResult == AccessResult.NO) {
                        //то окрашиваем фон в красный цвет
                        setBackground(Color.RED);
                    }
                    //Если доступ частичный
                    if (accessResult == AccessResult.PARTIAL) {
                        //то окрашиваем фон в желтый цвет
                        setBackground(Color.YELLOW);
                    }
                }
            //в противном случае
            } else if (rowValue instanceof Topic) {
                //то выводим текст значения
                setText(value.toString());
            //в противном случае
            } else {
                //то текст пустой
                setText(null);
            }
         } catch (Exception ex) {
            AppLog.wrap(ex);
            setText(null);
         }
      }
      //Компонент строки и колонки
      return this;
   }

   /**
    * Устанавливает проверку прав
    * @param checker 
    */
   public void setChecker(AccessChecker checker) {
      this.checker = checker;
   }
   
   /**
    * Конструктор
    * @param model модель данных
    */
   public RecordCellRenderer(AbstractRowModel model) {
      this.model = model;
      setOpaque(true);
      setHorizontalAlignment(JLabel.CENTER);
   }
}
