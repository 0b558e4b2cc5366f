// Stand-in for the maker's xsf library (not served by any registry): cloud database dialect (LIMIT/OFFSET paging; never auto-detected).
package xsf.data.dialect;

public class CloudDialect extends Dialect {
}
