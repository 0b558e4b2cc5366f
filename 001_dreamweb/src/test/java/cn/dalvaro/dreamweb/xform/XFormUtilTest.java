/*
 * Builds three sub-form rows that each hold a PRICE value, sorts them in place with
 * XFormUtil.sortSubFormItems under the orderBy "[PRICE] (as decimal)", and checks that they come
 * out in numeric order.
 */
package cn.dalvaro.dreamweb.xform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sub-form rows in the order of the sub-form's orderBy, as SubFormServiceImpl sorts them before it builds them. */
class XFormUtilTest {

    @Test
    void decimalRowsCloserThanATenthAreSortedByValue() {
        List<SubRowMetaDataEntity> rows = new ArrayList<>();
        // The prices differ only in the hundredths and start out of order: 1.05, 1.01, 1.03.
        for (String price : new String[] {"1.05", "1.01", "1.03"}) {
            MetaDataEntity meta = new MetaDataEntity();
            meta.putDataValue("value", price);
            SubRowMetaDataEntity row = new SubRowMetaDataEntity();
            row.putMetaData("PRICE", meta);
            rows.add(row);
        }
        JSONObject config = new JSONObject();
        // The bracketed part names the metadata key of each row, and the parenthesised part names
        // how its value is compared.
        config.put("orderBy", "[PRICE] (as decimal)");
        XFormUtil.sortSubFormItems("ITEMS", rows, config, null);
        List<Object> prices = new ArrayList<>();
        for (SubRowMetaDataEntity row : rows) {
            prices.add(row.getMetaData("PRICE").getDataValue("value"));
        }
        // Expected 1.01 < 1.03 < 1.05, read back from each row's "value".
        assertEquals(List.of("1.01", "1.03", "1.05"), prices);
    }
}
