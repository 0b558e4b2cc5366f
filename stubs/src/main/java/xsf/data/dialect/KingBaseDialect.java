// Stand-in for the maker's xsf library (not served by any registry): KingbaseES dialect (LIMIT/OFFSET paging).
package xsf.data.dialect;

public class KingBaseDialect extends Dialect {
}
