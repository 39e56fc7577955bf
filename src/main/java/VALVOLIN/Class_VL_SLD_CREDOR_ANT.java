/*
 * Computes an ICMS credit balance carried in from before a given day. VL_SLD_CREDOR_ANT runs three
 * queries in turn. Each earlier NF-e goes to Registro_C190_NFE, which adds its item ICMS to the
 * static credit or debit total by operation type. Earlier NF-e ICMS is added to debits, and ICMS
 * of model '55' purchases with a 44-character access key is added to credits. The result is
 * credits minus debits, raised to zero if negative.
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

public class  Class_VL_SLD_CREDOR_ANT
{

     /**
      * Running totals shared by this method and Registro_C190_NFE. They stay static across calls,
      * so VL_SLD_CREDOR_ANT zeroes them at the end of every call.
      */
     private static Double VL_TOT_DEBITOS = 0.00;
     private static Double VL_TOT_CREDITOS = 0.00;

     /**
      * Returns 0.00 after showing a dialog if one of the three queries throws an SQLException.
      * Errors inside Registro_C190_NFE are shown there and do not stop the loop.
      */
     public static Double VL_SLD_CREDOR_ANT(Date data_inicial) {
        Double saldo = 0.00;
        try{
            // The start date is spliced into each query as a dot-separated day.month.year literal.
            // The comparison is strict, so records dated on the start day itself are left out.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // NF-e emitted before the start date: ICMS split into credits/debits per document
            try (Connection conn = Class_Conexao.GetConnection()) {
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_DADOS inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = "+
                    "NFE_STATUS.NFE_ID inner join NFE_DESTINATARIO on NFE_DADOS.NFE_DADOS_ID = NFE_DESTINATARIO.NFE_ID inner join "+
                    "CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID inner join NFE_TRANSPORTADORA on NFE_DADOS.NFE_DADOS_ID = "+
                    "NFE_TRANSPORTADORA.NFE_ID where cast(NFE_DADOS_DT_EMISSAO as DATE)  < '" + df.format(data_inicial) + "' and NFE_STATUS_SITUACAO is not null")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        // The helper opens its own connection for each document while this result
                        // set stays open, and adds that document's items to the shared totals.
                        Registro_C190_NFE(rs.getInt("NFE_DADOS_ID"),rs.getInt("NFE_DADOS_TP_OPERACAO"));
                    }
                }
            }
            }

            // NFC-e ICMS counts as debit
            try (Connection connNfce = Class_Conexao.GetConnection()) {
            try (PreparedStatement Pstmt = connNfce.prepareStatement("select sum(NFCE_PROD_VAL_ICMS) "
                    + "from NFCE_PRODUTOS inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = "
                    + "NFCE_STATUS.NFCE_ID where cast(NFCE_DADOS_DT_EMISSAO as DATE) < '" + df.format(data_inicial) + "' and NFCE_STATUS_SITUACAO is not null")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // A sum without GROUP BY returns exactly one row. When nothing matches, the
                    // sum is SQL NULL and getDouble reads it as 0.0, so the total is unchanged.
                    if (rs.next()) {
                        VL_TOT_DEBITOS+=rs.getDouble(1);
                    }
                }
            }
            }

            // Purchase ICMS counts as credit
            try (Connection connCompras = Class_Conexao.GetConnection()) {
            try (PreparedStatement Pstmt = connCompras.prepareStatement("select sum(COMPRA_PROD_VAL_ICMS) "
                    + "from COMPRAS_PRODUTOS inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID inner join PRODUTOS_CFOP on "
                    + "COMPRAS_PRODUTOS.COMPRA_PROD_CFOP = PRODUTOS_CFOP.PRODUTO_CFOP_ID inner join PRODUTOS_CST on COMPRAS_PRODUTOS.COMPRA_PROD_CST = "
                    + "PRODUTOS_CST.PRODUTO_CST_ID where cast(COMPRA_DT_SISTEMA as DATE)  < '" + df.format(data_inicial) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        VL_TOT_CREDITOS+=rs.getDouble(1);
                    }
                }
            }
            }
            // Example: credits of 300.00 and debits of 120.00 give 180.00. Credits of 150.00 and
            // debits of 200.00 give -50.00, which becomes 0.00 because only a creditor balance is
            // returned.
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
     * Reads the ICMS of every item of one NF-e. Operation type 0 adds to credits, type 1 adds to
     * debits, and any other type adds nothing. A NULL item value counts as 0.0.
     */
    private static void Registro_C190_NFE(Integer nfe_id, Integer tp_operacao) {
         try{
             try (Connection conn = Class_Conexao.GetConnection()) {
             try (PreparedStatement Pstmt = conn.prepareStatement("select NFE_PROD_VAL_ICMS from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID inner join NFE_STATUS on "+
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
             // The exception is shown and swallowed, so items added before the failure stay in the
             // totals.
             JOptionPane.showMessageDialog(null, e.toString());
         }
     }


}
