/*
 * Exercises ExprEvaluate on arithmetic, text joining and function calls over a dictionary. It also
 * exercises XFormUtil.processControlExprObject over a form's main row and its sub-rows. Before
 * each test, a fresh dictionary is put into the evaluator and the evaluator is made current in
 * FormContext. The form tests then put business data into that same current FormContext, and
 * processControlExprObject reads both from there.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.dalvaro.dreamweb.xform.XFormUtil;
import cn.dalvaro.p1000.module.metadata.context.FormContext;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xsf.ContextDictionary;

class ExprEvaluateTest {

    /**
     * JUnit creates a new test instance for each method by default, so each test gets its own
     * evaluator.
     */
    private final ExprEvaluate evaluate = new ExprEvaluate();

    @BeforeEach
    void dictionary() {
        ContextDictionary dict = new ContextDictionary();
        // Price and rate are stored as strings and qty as an Integer; the arithmetic below shows
        // both kinds are read as numbers.
        dict.put("price", "12.5");
        dict.put("qty", 4);
        dict.put("rate", "0.1");
        dict.put("name", "张三");
        evaluate.putDictionary(dict);
        // processControlExprObject is passed no evaluator, so the form tests depend on it finding
        // this one through the current FormContext.
        FormContext.getCurrent().setExprEvaluate(evaluate);
    }

    /**
     * Holds the value under the "value" key, which is the field a bare metaId reads in the
     * expressions.
     */
    private static MetaDataEntity value(Object value) {
        MetaDataEntity meta = new MetaDataEntity();
        meta.putDataValue("value", value);
        return meta;
    }

    /** Puts the main row and sub-rows "rows" with the given AMOUNT values into the current form. */
    private static void formWithRows(RowMetaDataEntity main, Object... amounts) {
        // Each amount becomes one sub-row with an AMOUNT field, so a non-numeric string can sit
        // among the numbers.
        List<SubRowMetaDataEntity> rows = new ArrayList<>();
        for (Object amount : amounts) {
            SubRowMetaDataEntity row = new SubRowMetaDataEntity();
            row.putMetaData("AMOUNT", value(amount));
            rows.add(row);
        }
        BusinessDataEntity data = new BusinessDataEntity();
        data.setMainRowMetaData(main);
        data.getAreaRows().put("rows", rows);
        FormContext.getCurrent().setBusinessData(data);
    }

    @Test
    void arithmeticOverDictionaryValues() {
        // 12.5 * 4 * (1 - 0.1) = 45.0; numeric results come back as Double.
        assertEquals(45.0, evaluate.evaluate("dict(price) * dict(qty) * (1 - dict(rate))"));
        assertEquals(7.0, evaluate.evaluate("1 + 2 * 3"));
        assertEquals(6.0, evaluate.evaluate("-dict(qty) + 10"));
        assertEquals(2.5, evaluate.evaluate("10 / dict(qty)"));
        // With a string operand, + joins text instead of adding.
        assertEquals("张三先生", evaluate.evaluate("dict(name) + '先生'"));
        // a form's EXP default value: the Double shows as a whole number
        assertEquals("50", XFormUtil.processControlExprObject("dict(price) * dict(qty)", null));
    }

    @Test
    void functionCalls() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, evaluate.evaluate("now()"));
        // Compared through toString, so concatExpr's return type need not be String.
        assertEquals("张三-" + today, evaluate.evaluate("concatExpr(dict(name), '-', now())").toString());

        RowMetaDataEntity main = new RowMetaDataEntity();
        main.putMetaData("PRICE", value("10"));
        formWithRows(main, 3, "x", "5");
        // The assertions need rows.AMOUNT to stand for the total of the numeric amounts, 3 + 5 =
        // 8, with "x" left out: 10 + 8 = 18, and (10 - 8) * 10 = 20.
        assertEquals("18", XFormUtil.processControlExprObject("sumExpr(PRICE + rows.AMOUNT)", null));
        assertEquals("20", XFormUtil.processControlExprObject("sumExpr((PRICE - rows.AMOUNT) * PRICE)", null));
    }

    @Test
    void anAverageAndAQuotientThatDoNotEnd() {
        RowMetaDataEntity main = new RowMetaDataEntity();
        main.putMetaData("PRICE", value("10"));
        main.putMetaData("QTY", value("3"));
        formWithRows(main, 3, 3, 4);
        // Both are 10 / 3; the expected text is one digit shorter than Double.toString(10.0 / 3),
        // which gives 3.3333333333333335.
        assertEquals("3.333333333333333", XFormUtil.processControlExprObject("avgExpr(rows.AMOUNT)", null));
        assertEquals("3.333333333333333", XFormUtil.processControlExprObject("sumExpr(PRICE / QTY)", null));
    }

    @Test
    void textThatIsNotAnExpression() {
        // A single word comes back as itself. Text with a space, a dangling operator, text minus a
        // number, an unknown upper-case function or a blank all give null, which
        // processControlExprObject turns into "".
        assertEquals("已阅", evaluate.evaluate("已阅"));
        assertNull(evaluate.evaluate("同意 请办理"));
        assertNull(evaluate.evaluate("1 +"));
        assertNull(evaluate.evaluate("dict(name) - 1"));
        assertNull(evaluate.evaluate("SUM_EXPR(rows.AMOUNT)"));
        assertNull(evaluate.evaluate(" "));
        assertEquals("", XFormUtil.processControlExprObject("1 +", null));
    }
}
