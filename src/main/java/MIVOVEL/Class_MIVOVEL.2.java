package MIVOVEL;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Writes participant (0150) and unit (0190) lines for the EFD Contribuições file and keeps
 * per-record line counts in static fields shared by every call.
 */
public class Class_MIVOVEL {

    private static Connection conn = null;
    private static Integer COUNT_0150 = 0;
    private static Integer COUNT_0190 = 0;
    /**
     * COUNT_0990 and COUNT_9999 rise with every line written below, alongside the per-record
     * counter.
     */
    private static Integer COUNT_0990 = 1;
    private static Integer COUNT_9999 = 1;

    /**
     * Writes one 0150 line per distinct participant, reading invoice recipients, then NF-e
     * purchase suppliers, then energy suppliers.
     */
    private static void Registro_0150(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            // This set spans all three queries, so a participant appearing in more than one source
            // is written once, with data from whichever source comes first.
            List<String> CODIGOS = new ArrayList<>();

            // Dates go into the query text as day.month.four-digit year. Only invoices with status
            // 'Autorizada' contribute participants.
            try ( PreparedStatement Pstmt = conn.prepareStatement("select * from NFE_DESTINATARIO "
                    + "inner join NFE_DADOS on NFE_DESTINATARIO.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID "
                    + "inner join CIDADES on NFE_DESTINATARIO.NFE_DEST_CIDADE = CIDADES.CIDADE_ID "
                    + "where cast(NFE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '"
                    + df.format(data_final) + "' and NFE_STATUS_SITUACAO = 'Autorizada'");  ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    String documento = "";
                    String cpf = "";
                    String cnpj = "";

                    // An 11-digit document is a CPF and a 14-digit one a CNPJ. For example,
                    // "123.456.789-01" becomes code "F12345678901" with only the CPF field filled.
                    if (rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length() == 11) {
                        documento = "F" + rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                        cpf = rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    } else if (rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "").length() == 14) {
                        documento = "J" + rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                        cnpj = rs.getString("NFE_DEST_CNPJ").replaceAll("[^0-9]", "");
                    }

                    if (!CODIGOS.contains(documento)) {
                        // Recipients take their stored country code, while suppliers below always
                        // get 1058. The empty field between the IBGE code and the street is
                        // written as "||".
                        bw.write("|0150|" + documento + "|" + rs.getString("NFE_DEST_RAZAO").trim() + "|" + rs.getString("NFE_DEST_COD_PAIS") + "|" + cnpj + "|" + cpf + "|"
                                + rs.getString("NFE_DEST_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("NFE_DEST_IBGE").replaceAll("[^0-9]", "") + "||"
                                + rs.getString("NFE_DEST_LOGRADOURO").trim() + "|" + rs.getString("NFE_DEST_NUMERO").trim() + "|"
                                + rs.getString("NFE_DEST_COMPLEMENTO").trim() + "|" + rs.getString("NFE_DEST_BAIRRO").trim() + "|");
                        bw.newLine();
                        
                        COUNT_0150++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        CODIGOS.add(documento);
                    }
                }
            }
            // Only purchases with a 44-character access key and model '55' are read.
            try ( PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS "
                    + "inner join FORNECEDORES on COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID "
                    + "where cast(COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final)
                    + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55'"); ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {

                    String documento = "";
                    String cpf = "";
                    String cnpj = "";

                    if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 11) {
                        documento = "F" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cpf = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    } else if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 14) {
                        documento = "J" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cnpj = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }

                    // A supplier whose document matches a recipient already written is skipped
                    // here.
                    if (!CODIGOS.contains(documento)) {
                        bw.write("|0150|" + documento + "|" + rs.getString("FORNECEDOR_NOME").trim() + "|1058|" + cnpj + "|" + cpf + "|"
                                + rs.getString("FORNECEDOR_RG_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("FORNECEDOR_IBGE").replaceAll("[^0-9]", "") + "||"
                                + rs.getString("FORNECEDOR_LOGRADOURO").trim() + "|" + rs.getString("FORNECEDOR_NUMERO").trim() + "|"
                                + rs.getString("FORNECEDOR_COMPLEMENTO").trim() + "|" + rs.getString("FORNECEDOR_BAIRRO").trim() + "|");
                        bw.newLine();
                        
                        COUNT_0150++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        CODIGOS.add(documento);

                    }
                }
            }
            // Energy entries are filtered on the raw entry date, without the DATE cast used above.
            try ( PreparedStatement Pstmt2 = conn.prepareStatement("select * from SPED_BRIRETIX "
                    + "inner join FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID "
                    + "where ENERIA_ELET_DATA_ENTRADA between '" + df.format(data_inicial) + "' and '"
                    + df.format(data_final) + "'"); ResultSet rs = Pstmt2.executeQuery()) {
                if (rs.next()) {

                    String documento = "";
                    String cpf = "";
                    String cnpj = "";

                    if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 11) {
                        documento = "F" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cpf = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    } else if (rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 14) {
                        documento = "J" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        cnpj = rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                    }

                    if (!CODIGOS.contains(documento)) {
                        bw.write("|0150|" + documento + "|" + rs.getString("FORNECEDOR_NOME").trim() + "|1058|" + cnpj + "|" + cpf + "|"
                                + rs.getString("FORNECEDOR_RG_IE").replaceAll("[^0-9]", "") + "|" + rs.getString("FORNECEDOR_IBGE").replaceAll("[^0-9]", "") + "||"
                                + rs.getString("FORNECEDOR_LOGRADOURO").trim() + "|" + rs.getString("FORNECEDOR_NUMERO").trim() + "|"
                                + rs.getString("FORNECEDOR_COMPLEMENTO").trim() + "|" + rs.getString("FORNECEDOR_BAIRRO").trim() + "|");
                        bw.newLine();
                        
                        COUNT_0150++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        CODIGOS.add(documento);
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes one 0190 line per distinct unit found in NF-e, NFC-e and purchase items in the
     * period.
     */
    private static void Registro_0190(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

            // The same set covers all three queries, so a unit used in several sources is written
            // once.
            List<String> UN = new ArrayList<>();

            // Any non-null status qualifies here, not only 'Autorizada'.
            try ( PreparedStatement Pstmt = conn.prepareStatement("select NFE_PROD_UND from NFE_PRODUTOS "
                    + "inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where cast(NFE_DADOS_DT_EMISSAO as DATE) "
                    + "between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "' and NFE_STATUS_SITUACAO is not null"); ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    // Uppercasing before the duplicate check merges "kg" and "KG" into one line.
                    String unidade = rs.getString("NFE_PROD_UND").toUpperCase();

                    // Blank units are skipped. The duplicate check uses the untrimmed value.
                    if (!unidade.trim().isEmpty() && !UN.contains(unidade)) {
                        // The description is "1" followed by the unit, so "UN" produces
                        // "|0190|UN|1UN|".
                        bw.write("|0190|" + unidade + "|1" + unidade + "|");
                        bw.newLine();
                  
                        COUNT_0190++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        UN.add(unidade);
                    }
                }
            }

            try ( PreparedStatement Pstmt1 = conn.prepareStatement("select NFCE_PROD_UND from NFCE_PRODUTOS "
                    + "inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID "
                    + "inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID "
                    + "where cast(NFCE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' and '"
                    + df.format(data_final) + "' and NFCE_STATUS_SITUACAO is not null");  ResultSet rs = Pstmt1.executeQuery()) {
                while (rs.next()) {
                    String unidade = rs.getString("NFCE_PROD_UND").toUpperCase();

                    if (!unidade.trim().isEmpty() && !UN.contains(unidade)) {
                        bw.write("|0190|" + unidade + "|1" + unidade + "|");
                        bw.newLine();
                            
                        COUNT_0190++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        UN.add(unidade);
                    }
                }
            }
            // Purchase items count only when their purchase has a 44-character access key. There
            // is no model filter here.
            try ( PreparedStatement Pstmt2 = conn.prepareStatement("select COMPRA_PROD_UND from COMPRAS_PRODUTOS "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID "
                    + "where cast(COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' and '" + df.format(data_final)
                    + "' and char_length(COMPRA_CHAVE_ACESSO) = 44"); ResultSet rs = Pstmt2.executeQuery()) {
                while (rs.next()) {
                    String unidade = rs.getString("COMPRA_PROD_UND").toUpperCase();

                    if (!unidade.trim().isEmpty() && !UN.contains(unidade)) {
                        bw.write("|0190|" + unidade + "|1" + unidade + "|");
                        bw.newLine();
                         
                        COUNT_0190++;
                        COUNT_0990++;
                        COUNT_9999++;
                        
                        UN.add(unidade);
                    }
                }
            }

        } catch (IOException | NumberFormatException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
