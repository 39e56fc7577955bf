package MIVOVEL;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class Class_MIVOVEL {

    /**
     * This connection must be open before any record method runs.
     */
    private static Connection conn = null;

    /**
     * These counters are static and accumulate across calls. This method never resets them.
     */
    private static Integer COUNT_C100 = 0,COUNT_C990=1,COUNT_9999=1;

    private static String UF="";

    /**
     * Writes the C100 (document) records of the period for NFe, NFCe and purchase documents,
     * each followed by its item records.
     */
    private static void Registro_C100(BufferedWriter bw, Date data_inicial,Date data_final) {

        try{

            // df gives the date literal text placed in the SQL. dff gives the date format written
            // in the records.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            SimpleDateFormat dff = new SimpleDateFormat("ddMMyyyy");

           // NFE

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_DADOS inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID inner join NFE_DESTINATARIO on NFE_DADOS.NFE_DADOS_ID = NFE_DESTINATARIO.NFE_ID inner join CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID inner join NFE_TRANSPORTADORA on NFE_DADOS.NFE_DADOS_ID = NFE_TRANSPORTADORA.NFE_ID where cast(NFE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and NFE_STATUS_SITUACAO is not null", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                 ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {

                    String documento="";

                    // An 11-digit number gets prefix F and a 14-digit one gets J. Any other length
                    // leaves the field empty.
                    if(rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length()==11){
                        documento = "F"+rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    }else if(rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length()==14){
                        documento = "J"+rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    }

                     // Corrigida counts as 00, like Autorizada. Any other text is left unchanged
                     // and goes to the else branch as written.
                     String status=rs.getString("NFE_STATUS_SITUACAO").replace("Autorizada", "00").replace("Corrigida", "00").replace("Cancelada", "02").replace("Denegada", "04");

                     if(status.equals("00")){

                         Double pis_st=0.00,cofins_st=0.00;

                         // The ST fields are filled only when the destination state differs from
                         // UF. Otherwise they stay zero.
                         if (!UF.equals(rs.getString("CIDADE_UF"))) {

                             pis_st = rs.getDouble("NFE_DADOS_VALOR_PIS");
                             cofins_st = rs.getDouble("NFE_DADOS_VALOR_COFINS");
                         }

                        // Amounts follow the default locale's decimal separator. The literal
                        // "0,00" fields always use a comma, so the two agree only in a comma
                        // locale.
                        bw.write("|C100|"+rs.getString("NFE_DADOS_TP_OPERACAO")+"|0|"+documento+"|55|"+status+"|"+rs.getString("NFE_DADOS_SERIE")+"|"+rs.getString("NFE_DADOS_NUMERO")+"|"+rs.getString("NFE_DADOS_CHAVE")+"|"+dff.format(rs.getDate("NFE_DADOS_DT_EMISSAO"))+"|"+dff.format(rs.getDate("NFE_DADOS_DT_SAIDA"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_NOTA"))+"|"+rs.getString("NFE_DADOS_FORMA_PAG")+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_DESCONTO"))+"|0,00|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_PRODUTOS"))+"|"+rs.getString("NFE_TRANS_MOD_FRETE")+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_FRETE"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_SEGURO"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_OUTROS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_BC_ICMS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_ICMS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_BC_ICMS_ST"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_ICMS_ST"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_IPI"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_PIS"))+"|"+String.format("%.02f", rs.getDouble("NFE_DADOS_VALOR_COFINS"))+"|"+String.format("%.02f", pis_st)+"|"+String.format("%.02f",cofins_st)+"|");

                        bw.newLine();

                    }
                    else{

                        // Documents that are not authorized carry only identification fields. All
                        // value fields are written empty.
                        bw.write("|C100|"+rs.getString("NFE_DADOS_TP_OPERACAO")+"|0||55|"+status+"|"+rs.getString("NFE_DADOS_SERIE")+"|"+rs.getString("NFE_DADOS_NUMERO")+"|"+rs.getString("NFE_DADOS_CHAVE")+"|||||||||||||||||||||");

                        bw.newLine();

                    }

                    // Every written line must raise all three counters, or the closing totals will
                    // not match the lines emitted.
                    COUNT_C100+=1;
                    COUNT_C990+=1;
                    COUNT_9999+=1;

                    // Item records go straight after their C100, so each document's items follow
                    // it.
                    Registro_C170_NFE(bw,rs.getInt("NFE_ID"));

                }
            }

            //NFE

            //NFCE

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFCE_DADOS inner join NFCE_TOTAIS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_TOTAIS.NFCE_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID where cast(NFCE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and NFCE_STATUS_SITUACAO is not null", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                 ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {

                    Integer nfce_id = rs.getInt("NFCE_DADOS_ID");

                    Double valor_pis = 0.0;

                    Double valor_cofins = 0.0;

                    // Only authorized NFCe items are summed, so other statuses keep zero PIS and
                    // COFINS.
                    try (PreparedStatement Pstmt1 = conn.prepareStatement("select * from NFCE_PRODUTOS inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID where NFCE_DADOS.NFCE_DADOS_ID='" + nfce_id + "' and NFCE_STATUS_SITUACAO='Autorizada'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                         ResultSet rs1 = Pstmt1.executeQuery()) {

                        while (rs1.next()) {

                            // Each item's tax is rounded to two places before it is added, so the
                            // sum matches the per-item values. String.format follows the default
                            // locale and may write a comma, which parseDouble rejects, hence the
                            // replace. Example: (10.00 - 1.00) * 1.65 / 100 = 0.1485, formatted
                            // "0,15", parsed 0.15.
                            valor_pis += Double.parseDouble(String.format("%.02f", (((rs1.getDouble("NFCE_PROD_SUB_TOTAL") - rs1.getDouble("NFCE_PROD_VAL_DESCONTO")) * rs1.getDouble("NFCE_PROD_ALIQUOTA_PIS")) / 100)).replace(",", "."));
                            valor_cofins += Double.parseDouble(String.format("%.02f", (((rs1.getDouble("NFCE_PROD_SUB_TOTAL") - rs1.getDouble("NFCE_PROD_VAL_DESCONTO")) * rs1.getDouble("NFCE_PROD_ALIQUOTA_COFINS")) / 100)).replace(",", "."));

                        }

                    }

                    String status=rs.getString("NFCE_STATUS_SITUACAO").replace("Autorizada", "00").replace("Cancelada", "02").replace("Denegada", "04");

                    if(status.equals("00")){

                        // Freight mode 9 and the zero freight, insurance, other, ST and IPI fields
                        // are fixed for NFCe.
                        bw.write("|C100|"+rs.getString("NFCE_DADOS_TP_OPERACAO")+"|0||65|"+status+"|"+rs.getString("NFCE_DADOS_SERIE")+"|"+rs.getString("NFCE_DADOS_NUMERO")+"|"+rs.getString("NFCE_DADOS_CHAVE")+"|"+dff.format(rs.getDate("NFCE_DADOS_DT_EMISSAO"))+"|"+dff.format(rs.getDate("NFCE_DADOS_DT_SAIDA"))+"|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_NOTA"))+"|"+rs.getString("NFCE_DADOS_FORMA_PAG")+"|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_DESCONTO"))+"|0,00|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_PRODUTOS"))+"|"+"9|0,00|0,00|0,00|"+String.format("%.02f", rs.getDouble("NFCE_TOT_BC_ICMS"))+"|"+String.format("%.02f", rs.getDouble("NFCE_TOT_VALOR_ICMS"))+"|"+"0,00|0,00|0,00|"+String.format("%.02f", valor_pis)+"|"+String.format("%.02f", valor_cofins)+"|0,00|0,00|");

                        bw.newLine();

                    }
                    else{

                        bw.write("|C100|"+rs.getString("NFCE_DADOS_TP_OPERACAO")+"|0||65|"+status+"|"+rs.getString("NFCE_DADOS_SERIE")+"|"+rs.getString("NFCE_DADOS_NUMERO")+"|"+rs.getString("NFCE_DADOS_CHAVE")+"|||||||||||||||||||||");

                        bw.newLine();

                    }

                    COUNT_C100+=1;
                    COUNT_C990+=1;
                    COUNT_9999+=1;

                    Registro_C175_NFCE(bw,rs.getInt("NFCE_ID"));

                }

            }

            //NFCE

            //COMPRAS

            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS inner join FORNECEDORES on COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID inner join CIDADES on FORNECEDORES.FORNECEDOR_CIDADE = CIDADES.CIDADE_ID where cast(COMPRA_DT_SISTEMA as DATE) between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55'", ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                 ResultSet rs = Pstmt.executeQuery()) {

                while(rs.next()){

                    Double PIS=0.0,COFINS=0.0,VALOR=0.0;

                    try (PreparedStatement Pstmt1 = conn.prepareStatement("select COMPRA_PROD_V_TOT,COMPRA_PROD_VAL_ICMSST,COMPRA_PROD_VAL_IPI,COMPRA_PROD_VAL_FRETE,COMPRA_PROD_VAL_DESCONTO,COMPRA_PROD_BC_PIS,COMPRA_PROD_ALIQ_PIS,COMPRA_PROD_BC_COFINS,COMPRA_PROD_ALIQ_COFINS from COMPRAS_PRODUTOS where COMPRA_ID='" + rs.getInt("COMPRA_ID") + "'");
                         ResultSet rss = Pstmt1.executeQuery()) {

                        while(rss.next()){

                            // PIS and COFINS are taken on the value of the current item only
                            Double valor_item = rss.getDouble("COMPRA_PROD_V_TOT")+rss.getDouble("COMPRA_PROD_VAL_ICMSST")+rss.getDouble("COMPRA_PROD_VAL_IPI")+rss.getDouble("COMPRA_PROD_VAL_FRETE")-rss.getDouble("COMPRA_PROD_VAL_DESCONTO");

                            // The product total written in this C100 is the sum of the adjusted
                            // item values, not a header column.
                            VALOR +=valor_item;

                            // As for NFCe, each item's share is rounded before summing. Example:
                            // 90 + 5 ICMS-ST + 10 IPI + 3 freight - 8 discount = 100, and at rate
                            // 1.65 PIS adds 1.65.
                            PIS +=Double.parseDouble(String.format("%.02f", (valor_item * rss.getDouble("COMPRA_PROD_ALIQ_PIS")) / 100).replace(",","."));
                            COFINS +=Double.parseDouble(String.format("%.02f", (valor_item*rss.getDouble("COMPRA_PROD_ALIQ_COFINS"))/100).replace(",","."));

                        }

                    }

                    String documento="";

                    if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length()==11){
                        documento = "F"+rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }else if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length()==14){
                        documento = "J"+rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }

                    Double pis_st=0.00,cofins_st=0.00;

                    // Here the ST fields take the full PIS and COFINS computed above, not a
                    // separate column.
                    if (!UF.equals(rs.getString("CIDADE_UF"))) {

                        pis_st = PIS;
                        cofins_st = COFINS;
                    }

                    // Purchases are always written with operation 0, issuer 1 and status 00.
                    bw.write("|C100|0|1|"+documento+"|55|00|"+rs.getString("COMPRA_SERIE_DOC")+"|"+rs.getString("COMPRA_NUMERO_DOC")+"|"+rs.getString("COMPRA_CHAVE_ACESSO")+"|"+dff.format(rs.getDate("COMPRA_DATA_DOC"))+"|"+dff.format(rs.getDate("COMPRA_DT_SISTEMA"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_NOTA"))+"|"+rs.getString("COMPRA_FORMA_PAG")+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_DESCONTO"))+"|0,00|"+String.format("%.02f", VALOR)+"|"+rs.getString("COMPRA_MOD_FRETE")+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_FRETE"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_SEGURO"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_OUTROS"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_BC_ICMS"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_ICMS"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_BC_ICMSST"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_ICMSST"))+"|"+String.format("%.02f", rs.getDouble("COMPRA_VALOR_IPI"))+"|"+String.format("%.02f", PIS)+"|"+String.format("%.02f", COFINS)+"|"+String.format("%.02f",pis_st)+"|"+String.format("%.02f", cofins_st) + "|");

                    bw.newLine();

                    COUNT_C100+=1;
                    COUNT_C990+=1;
                    COUNT_9999+=1;

                    Registro_C170_COMPRAS(bw,rs.getInt("COMPRA_ID"));

                }
            }

            //COMPRAS

        }
        catch(IOException | NumberFormatException | SQLException e){

            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());

        }

    }

}
