/*
 * Writes energy-bill rows to SPED_BRIRETIX, taking each value straight from the static components
 * of a form. Insert_Fatura reads the launch form, and Update_Fatura reads the edit form to rewrite
 * the row whose ENERIA_ELET_ID equals the given id. Both open a connection through
 * Class_Conexao.GetConnection and bind the same 18 columns in the same order. Both close the
 * statement and connection through try-with-resources. Failures are caught, shown in a dialog and
 * turned into a false return, so the form must be filled before the call and the caller must check
 * the boolean.
 */
package briretix;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

/**
 * Saves and edits energy bills in SPED_BRIRETIX, reading every value from the static
 * fields of the launch or edit form.
 */
public class Class_Faturas_BrireTix {

    /**
     * Inserts one row from the launch form. It returns false, after showing a dialog, on a bad
     * number, a date parse error, an empty date or an SQL error.
     */
    protected static boolean Insert_Fatura() {

        // Starts true, and only the catch clause clears it.
        boolean info = true;
        try {

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            // If GetConnection returned null, prepareStatement throws NullPointerException, which
            // the catch below handles, so the user sees GetConnection's dialog and then this one;
            // try-with-resources skips closing a null resource.
            try (Connection conn = Class_Conexao.GetConnection()) {
                // The 18 placeholders follow the column list in order, so adding or removing a
                // column means renumbering every setter index below.
                try (PreparedStatement Pstmt = conn.prepareStatement("insert into SPED_BRIRETIX"
                        + "("
                        + "ENERIA_ELET_FORNECEDOR,"
                        + "ENERIA_ELET_SERIE,"
                        + "ENERIA_ELET_SUBSERIE,"
                        + "ENERIA_ELET_NUMERO_DOC,"
                        + "ENERIA_ELET_DATA_EMISSAO,"
                        + "ENERIA_ELET_DATA_ENTRADA,"
                        + "ENERIA_ELET_VALOR_TOTAL,"
                        + "ENERIA_ELET_VALOR_ICMS," //8

                        + "ENERIA_ELET_MOD_COFINS,"
                        + "ENERIA_ELET_COD_BC_COFINS,"
                        + "ENERIA_ELET_BC_COFINS,"
                        + "ENERIA_ELET_ALIQ_COFINS,"
                        + "ENERIA_ELET_VALOR_COFINS,"
                        
                        + "ENERIA_ELET_MOD_PIS,"
                        + "ENERIA_ELET_COD_BC_PIS,"
                        + "ENERIA_ELET_BC_PIS,"
                        + "ENERIA_ELET_ALIQ_PIS,"
                        + "ENERIA_ELET_VALOR_PIS" //18
                        + ")"
                        + " values"
                        + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {

                    // The supplier id must be plain integer text; empty or non-digit input throws
                    // NumberFormatException and the method returns false before anything is
                    // written.
                    Pstmt.setInt(1, Integer.parseInt(Interface_Lancar_Fatura_BrireTix.txt_fornecedor_id.getText()));
                    Pstmt.setString(2, Interface_Lancar_Fatura_BrireTix.txt_serie.getText().trim());
                    Pstmt.setString(3, Interface_Lancar_Fatura_BrireTix.txt_sub_serie.getText().trim());
                    Pstmt.setString(4, Interface_Lancar_Fatura_BrireTix.txt_numero_documento.getText().trim());
                    // Formatting and reparsing with dd.MM.yyyy keeps only the calendar day, so a
                    // chosen date at 14:30 reaches the DATE column as that day at midnight; a null
                    // date from the chooser makes format throw NullPointerException, caught below.
                    Pstmt.setDate(5, new java.sql.Date(df.parse(df.format(Interface_Lancar_Fatura_BrireTix.txt_data_documento.getDate())).getTime()));
                    Pstmt.setDate(6, new java.sql.Date(df.parse(df.format(Interface_Lancar_Fatura_BrireTix.txt_data_entrada.getDate())).getTime()));
                    // Amounts are typed in the Brazilian style: thousands dots are removed and the
                    // decimal comma becomes a point, so "1.234,56" becomes "1234,56" and then
                    // 1234.56.
                    Pstmt.setDouble(7, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_valor_documento.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(8, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_valor_icms.getText().replace(".", "").replace(",", ".")));
                    
                    // Only the first two characters of the selected combo item are stored, so an
                    // item "01 - text" stores "01".
                    Pstmt.setString(9, String.valueOf(Interface_Lancar_Fatura_BrireTix.txt_mod_cofins.getSelectedItem()).substring(0, 2));
                    Pstmt.setString(10, Interface_Lancar_Fatura_BrireTix.txt_codigo_bc_cofins.getText().trim());
                    Pstmt.setDouble(11, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_bc_cofins.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(12, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_aliquota_cofins.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(13, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_valor_cofins.getText().replace(".", "").replace(",", ".")));
                    
                    Pstmt.setString(14, String.valueOf(Interface_Lancar_Fatura_BrireTix.txt_mod_pis.getSelectedItem()).substring(0, 2));
                    Pstmt.setString(15, Interface_Lancar_Fatura_BrireTix.txt_codigo_bc_pis.getText().trim());
                    Pstmt.setDouble(16, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_bc_pis.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(17, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_aliquota_pis.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(18, Double.parseDouble(Interface_Lancar_Fatura_BrireTix.txt_valor_pis.getText().replace(".", "").replace(",", ".")));
                    
                    // No result set is expected from an insert, so the boolean that execute
                    // returns is ignored.
                    Pstmt.execute();
                }
            }
        } catch (NumberFormatException | SQLException | ParseException | NullPointerException e) {
            // Any listed failure occurs before or during execution, so no row is written when
            // false is returned.
            info = false;
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }

    /**
     * Rewrites the bound columns of the row whose ENERIA_ELET_ID equals id, using the edit form,
     * and returns false after a dialog on the same failures as Insert_Fatura.
     */
    protected static boolean Update_Fatura(Integer id) {

        boolean info = true;
        try {

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            try (Connection conn = Class_Conexao.GetConnection()) {

                // The set list has the same column order as the insert, and the row is picked by
                // id written into the where clause, so placeholders 1 to 18 are all set columns.
                try (PreparedStatement Pstmt = conn.prepareStatement("update SPED_BRIRETIX set "
                        + "ENERIA_ELET_FORNECEDOR=?,"
                        + "ENERIA_ELET_SERIE=?,"
                        + "ENERIA_ELET_SUBSERIE=?,"
                        + "ENERIA_ELET_NUMERO_DOC=?,"
                        + "ENERIA_ELET_DATA_EMISSAO=?,"
                        + "ENERIA_ELET_DATA_ENTRADA=?,"
                        + "ENERIA_ELET_VALOR_TOTAL=?,"
                        + "ENERIA_ELET_VALOR_ICMS=?,"
                        
                        + "ENERIA_ELET_MOD_COFINS=?,"
                        + "ENERIA_ELET_COD_BC_COFINS=?,"
                        + "ENERIA_ELET_BC_COFINS=?,"
                        + "ENERIA_ELET_ALIQ_COFINS=?,"
                        + "ENERIA_ELET_VALOR_COFINS=?,"
                        
                        + "ENERIA_ELET_MOD_PIS=?,"
                        + "ENERIA_ELET_COD_BC_PIS=?,"
                        + "ENERIA_ELET_BC_PIS=?,"
                        + "ENERIA_ELET_ALIQ_PIS=?,"
                        + "ENERIA_ELET_VALOR_PIS=?"
                        + " where ENERIA_ELET_ID='" + id + "'")) {

                    // The edit form's fields go through the same conversions as the launch form:
                    // integer supplier, trimmed text, day-only dates and comma-decimal amounts.
                    Pstmt.setInt(1, Integer.parseInt(Interface_Editar_Fatura_BrireTix.txt_fornecedor_id.getText()));
                    Pstmt.setString(2, Interface_Editar_Fatura_BrireTix.txt_serie.getText().trim());
                    Pstmt.setString(3, Interface_Editar_Fatura_BrireTix.txt_sub_serie.getText().trim());
                    Pstmt.setString(4, Interface_Editar_Fatura_BrireTix.txt_numero_documento.getText().trim());
                    // The same format-and-parse round trip drops the time of day from both dates.
                    Pstmt.setDate(5, new java.sql.Date(df.parse(df.format(Interface_Editar_Fatura_BrireTix.txt_data_documento.getDate())).getTime()));
                    Pstmt.setDate(6, new java.sql.Date(df.parse(df.format(Interface_Editar_Fatura_BrireTix.txt_data_entrada.getDate())).getTime()));
                    Pstmt.setDouble(7, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_valor_documento.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(8, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_valor_icms.getText().replace(".", "").replace(",", ".")));
                    
                    // The two-character prefix of the combo item is stored as the COFINS code, as
                    // in the insert.
                    Pstmt.setString(9, String.valueOf(Interface_Editar_Fatura_BrireTix.txt_mod_cofins.getSelectedItem()).substring(0, 2));
                    Pstmt.setString(10, Interface_Editar_Fatura_BrireTix.txt_codigo_bc_cofins.getText().trim());
                    Pstmt.setDouble(11, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_bc_cofins.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(12, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_aliquota_cofins.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(13, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_valor_cofins.getText().replace(".", "").replace(",", ".")));
                    
                    Pstmt.setString(14, String.valueOf(Interface_Editar_Fatura_BrireTix.txt_mod_pis.getSelectedItem()).substring(0, 2));
                    Pstmt.setString(15, Interface_Editar_Fatura_BrireTix.txt_codigo_bc_pis.getText().trim());
                    Pstmt.setDouble(16, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_bc_pis.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(17, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_aliquota_pis.getText().replace(".", "").replace(",", ".")));
                    Pstmt.setDouble(18, Double.parseDouble(Interface_Editar_Fatura_BrireTix.txt_valor_pis.getText().replace(".", "").replace(",", ".")));
                    // The affected-row count is ignored, so an id with no matching row changes
                    // nothing and still returns true.
                    Pstmt.executeUpdate();
                }

            }
        } catch (NumberFormatException | SQLException | ParseException | NullPointerException e) {
            // Even when a failure is caught here, the dialog shows only the exception text.
            info = false;
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }

}
