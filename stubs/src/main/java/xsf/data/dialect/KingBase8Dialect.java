// Stand-in for the maker's xsf library (not served by any registry): KingbaseES V8 dialect.
package xsf.data.dialect;

public class KingBase8Dialect extends KingBaseDialect {
}
