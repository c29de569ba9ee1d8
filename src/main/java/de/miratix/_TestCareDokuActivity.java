/*
 * Gives DbListActivity the "caredoku" database and a query that lists patients with id above zero
 * as id, "last, first" name, street and postcode with city, sorted by last name, then first name.
 */
package de.miratix;

public class _TestCareDokuActivity extends DbListActivity
{
    protected DbHelper getDB() {
        return DbHelper.getInstance("caredoku");
    }
    protected String getInitQuery() {
        String query =
                "SELECT id_pat"+
                ", nachname_pat || ', ' || vorname_pat"+
                ",   strasse_pat"+
                ",   plz_pat  || ' ' || ort_pat  FROM patienten "+
                "WHERE id_pat > 0  "+

                "ORDER BY nachname_pat, vorname_pat";
    	return query;
    }
}
