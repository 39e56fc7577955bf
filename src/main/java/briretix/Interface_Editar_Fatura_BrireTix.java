/*
 * Opens the launch form on one stored bill, fills its shared static fields from the SPED_BRIRETIX
 * row matching the id, and makes Salvar update that row instead of inserting a new one. The
 * superclass constructor runs first and creates the components, so the loading below fills this
 * window's fields. Amounts are shown with a decimal comma, and each CST combo is chosen by the
 * code at the start of its items.
 */
package briretix;

import banco_de_dados.Class_Conexao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * The launch form opened on one stored bill: its fields are loaded from SPED_BRIRETIX and
 * Salvar writes them over that row through Class_Faturas_BrireTix.Update_Fatura.
 */
public class Interface_Editar_Fatura_BrireTix extends Interface_Lancar_Fatura_BrireTix {

    /**
     * Key of the row being edited. It is passed unchanged to Update_Fatura on every save.
     */
    private final Integer id;

    public Interface_Editar_Fatura_BrireTix(Integer id) {
        this.id = id;
        setTitle("Editar Fatura de Energia Elétrica");
        // If no row matches, the fields stay as the launch form left them. An SQL error is shown
        // in a dialog and the window still opens.
        try (Connection conn = Class_Conexao.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select * from SPED_BRIRETIX where ENERIA_ELET_ID=?")) {
            Pstmt.setInt(1, id);
            try (ResultSet rs = Pstmt.executeQuery()) {
                if (rs.next()) {
                    txt_fornecedor_id.setText(rs.getString("ENERIA_ELET_FORNECEDOR"));
                    txt_serie.setText(rs.getString("ENERIA_ELET_SERIE"));
                    txt_sub_serie.setText(rs.getString("ENERIA_ELET_SUBSERIE"));
                    txt_numero_documento.setText(rs.getString("ENERIA_ELET_NUMERO_DOC"));
                    txt_data_documento.setDate(rs.getDate("ENERIA_ELET_DATA_EMISSAO"));
                    txt_data_entrada.setDate(rs.getDate("ENERIA_ELET_DATA_ENTRADA"));
                    // getDouble returns 0 for an SQL NULL, so a missing amount shows as "0,00".
                    txt_valor_documento.setText(Valor(rs.getDouble("ENERIA_ELET_VALOR_TOTAL")));
                    txt_valor_icms.setText(Valor(rs.getDouble("ENERIA_ELET_VALOR_ICMS")));
                    Seleciona(txt_mod_cofins, rs.getString("ENERIA_ELET_MOD_COFINS"));
                    txt_codigo_bc_cofins.setText(rs.getString("ENERIA_ELET_COD_BC_COFINS"));
                    txt_bc_cofins.setText(Valor(rs.getDouble("ENERIA_ELET_BC_COFINS")));
                    txt_aliquota_cofins.setText(Valor(rs.getDouble("ENERIA_ELET_ALIQ_COFINS")));
                    txt_valor_cofins.setText(Valor(rs.getDouble("ENERIA_ELET_VALOR_COFINS")));
                    Seleciona(txt_mod_pis, rs.getString("ENERIA_ELET_MOD_PIS"));
                    txt_codigo_bc_pis.setText(rs.getString("ENERIA_ELET_COD_BC_PIS"));
                    txt_bc_pis.setText(Valor(rs.getDouble("ENERIA_ELET_BC_PIS")));
                    txt_aliquota_pis.setText(Valor(rs.getDouble("ENERIA_ELET_ALIQ_PIS")));
                    txt_valor_pis.setText(Valor(rs.getDouble("ENERIA_ELET_VALOR_PIS")));
                }
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes the stored amount with a comma, at least two decimals and no thousands dots, so that
     * the save reads it back unchanged: 1234.56 becomes "1234,56" and 7.6 becomes "7,60".
     */
    private static String Valor(double valor) {
        BigDecimal numero = BigDecimal.valueOf(valor);
        return numero.setScale(Math.max(2, numero.scale())).toPlainString().replace(".", ",");
    }

    /**
     * Matches the code followed by a space, so "50" selects "50 - Crédito..." but would not match
     * a longer code that starts with 50. With no match, including a null code (which becomes "null
     * "), the combo keeps its first item.
     */
    private static void Seleciona(JComboBox<String> combo, String codigo) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).startsWith(codigo + " ")) {
                combo.setSelectedIndex(i);
            }
        }
    }

    @Override
    protected boolean Salvar() {
        // The id stays fixed, so repeated saves from this window always update the same row.
        return Class_Faturas_BrireTix.Update_Fatura(id);
    }
}
