/*
 * Computes an ICMS-ST credit balance carried in from before a given day, limited to one state.
 * VL_SLD_CREDOR_ANT_ST first selects earlier NF-e whose recipient city is in that state.
 * Registro_C190_NFE then adds each item's ICMS-ST to credits or debits by operation type. Next it
 * selects earlier model '55' purchases with a 44-character key from suppliers in that state, and
 * Registro_C190_COMPRAS adds their item ICMS-ST to credits. The result is credits minus debits,
 * floored at zero.
 */
package VALVOLIN;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class  Class_VL_SLD_CREDOR_ANT_ST
{

     /**
      * Shared with both Registro_C190 helpers. They are zeroed at the end of every call.
      */
     private static Double VL_TOT_DEBITOS = 0.00;
     private static Double VL_TOT_CREDITOS = 0.00;

     /**
      * Returns 0.00 after showing a dialog if either outer query throws an SQLException. Failures
      * inside the helpers are shown there and the loops continue.
      */
     public static Double VL_SLD_CREDOR_ANT_ST(Date data_inicial, String uf) {
        Double saldo = 0.00;
        try{
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // NF-e to the given state emitted before the start date
            try (Connection conn = Class_Conexao.GetConnection()) {
            try (PreparedStatement Pstmt = conn.prepareStatement("select NFE_DADOS_ID,NFE_DADOS_TP_OPERACAO "+
                    "from NFE_DADOS inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID inner join NFE_DESTINATARIO on NFE_DADOS.NFE_DADOS_ID = "+
                     "NFE_DESTINATARIO.NFE_ID inner join CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID where cast(NFE_DADOS_DT_EMISSAO as DATE) < '" + df.format(data_inicial) + "' " +
                     "and NFE_STATUS_SITUACAO is not null and CIDADE_UF=?")) {
                // The state is bound as a parameter, while the date is spliced into the text. With
                // a null uf, the equality matches no row, so that query adds nothing.
                Pstmt.setString(1, uf);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        Registro_C190_NFE(rs.getInt("NFE_DADOS_ID"),rs.getInt("NFE_DADOS_TP_OPERACAO"));
                    }
                }
            }
            }
            
            // Purchases from suppliers in the given state
            try (Connection connCompras = Class_Conexao.GetConnection()) {
            try (PreparedStatement Pstmt = connCompras.prepareStatement("select COMPRA_ID from COMPRAS inner join FORNECEDORES on "
                    + "COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID inner join CIDADES on FORNECEDORES.FORNECEDOR_CIDADE = "
                    + "CIDADES.CIDADE_ID where cast(COMPRA_DT_SISTEMA as DATE) < '" + df.format(data_inicial) + "' and "
                    + "char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and CIDADE_UF=?")) {
                Pstmt.setString(1, uf);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        // Each purchase is totalled item by item on a separate connection while
                        // this result set stays open.
                        Registro_C190_COMPRAS(rs.getInt("COMPRA_ID"));
                    }
                }
            }
            }
            // Example: purchase credits of 80.00 plus NF-e entry credits of 20.00 against exit
            // debits of 60.00 give 40.00. With debits of 130.00, the result of -30.00 is raised to
            // 0.00.
            saldo = VL_TOT_CREDITOS - VL_TOT_DEBITOS;
            if (saldo<0) {
                saldo = 0.00;
            }
          } catch (SQLException e) {
          JOptionPane.showMessageDialog(null, e.toString());
          } finally {
            // This clears the totals, also after an error, so the next call does not add onto
            // this one.
            VL_TOT_DEBITOS = 0.00;
            VL_TOT_CREDITOS = 0.00;
          }
      return saldo;
    }

    /**
     * Uses the same type 0 to credits and type 1 to debits split, but reads each item's ICMS-ST
     * column. Other types are ignored, and a NULL value counts as 0.0.
     */
    private static void Registro_C190_NFE(Integer nfe_id, Integer tp_operacao) {
         try{
             try (Connection conn = Class_Conexao.GetConnection()) {
             try (PreparedStatement Pstmt = conn.prepareStatement("select NFE_PROD_VAL_ICMS_ST from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID inner join NFE_STATUS on "+
        "NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where NFE_DADOS.NFE_DADOS_ID='" + nfe_id + "'")) {
                 try (ResultSet rs = Pstmt.executeQuery()) {
                     while (rs.next()) {
                         // Verificar Tp Operação
                         // 0 - Entrada
                         // 1 - Saida
                         if (tp_operacao==0){
                             VL_TOT_CREDITOS += rs.getDouble(1);                            
                         }else if (tp_operacao==1){
                             VL_TOT_DEBITOS += rs.getDouble(1);
                         }
                     }
                 }
             }
             }
         }catch (Exception e) {
             JOptionPane.showMessageDialog(null, e.toString());
         }
     }

    /**
     * Adds each item's ICMS-ST of one purchase to credits only. Because of the inner joins, an
     * item counts only if its CFOP and CST ids match rows in PRODUTOS_CFOP and PRODUTOS_CST.
     */
    private static void Registro_C190_COMPRAS(Integer compra_id) {
         try{
             try (Connection conn = Class_Conexao.GetConnection()) {
             try (PreparedStatement Pstmt = conn.prepareStatement("select COMPRA_PROD_VAL_ICMSST from COMPRAS_PRODUTOS inner join COMPRAS on "
                     + "COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID inner join PRODUTOS_CFOP on COMPRAS_PRODUTOS.COMPRA_PROD_CFOP = "
                     + "PRODUTOS_CFOP.PRODUTO_CFOP_ID inner join PRODUTOS_CST on COMPRAS_PRODUTOS.COMPRA_PROD_CST = PRODUTOS_CST.PRODUTO_CST_ID "
                     + "where COMPRAS.COMPRA_ID='" + compra_id + "'")) {
                 try (ResultSet rs = Pstmt.executeQuery()) {
                     while (rs.next()) {
                            VL_TOT_CREDITOS += rs.getDouble(1);                            
                     }
                 }
             }
             }
         }catch (Exception e) {
             // The exception is shown and swallowed, so values already added from this purchase
             // remain in the credit total.
             JOptionPane.showMessageDialog(null, e.toString());
         }
     }
}
