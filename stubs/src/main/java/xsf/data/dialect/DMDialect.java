// Stand-in for the maker's xsf library (not served by any registry): DM (Dameng) dialect, Oracle-compatible.
package xsf.data.dialect;

public class DMDialect extends OracleDialect {
}
