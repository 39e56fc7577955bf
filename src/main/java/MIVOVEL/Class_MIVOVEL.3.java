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

public class Class_MIVOVEL {
    
    private static Connection conn = null;
    private static Integer COUNT_0200 = 0;
    private static Integer COUNT_0500 = 0;
    /**
     * Starts at 1 so the count also covers the 0990 line itself.
     */
    private static Integer COUNT_0990 = 1;
    /**
     * Starts at 1 so the count also covers the closing C990 line.
     */
    private static Integer COUNT_C990 = 1;
    /**
     * Starts at 1 so the total also covers the 9999 line itself. Every writer below adds one per
     * line it writes.
     */
    private static Integer COUNT_9999 = 1;

    /**
     * Writes one 0200 line per distinct product code, first from purchases and then from issued
     * notes. Each line also adds one to the block 0 and file totals.
     */
    private static void Registro_0200(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // product codes already written, so each code is listed only once
            List<String> CODIGO = new ArrayList<>();
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID "
                    + "inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "where cast(COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' "
                    + "and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 "
                    + "and COMPRA_MODELO_DOC='55'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        // Codes are upper-cased before the duplicate check, so "ab1" and "AB1"
                        // give a single line.
                        String codigo = rs.getString("COMPRA_PROD_CODIGO").toUpperCase();
                        if (codigo.trim().isEmpty()) {
                            // A purchase item with a blank code is listed under its PRODUTO_ID
                            // instead.
                            codigo = rs.getString("PRODUTO_ID");
                        }
                        if (!codigo.trim().isEmpty()) {
                            if (!CODIGO.contains(codigo)) {
                                // The NCM keeps only its digits, so "8471.30.12" becomes
                                // "84713012". The rate uses the default locale, so 18 may print as
                                // "18.00" or "18,00".
                                bw.write("|0200|" + codigo + "|" + rs.getString("COMPRA_PROD_DESCR").trim() + "|||" + rs.getString("COMPRA_PROD_UND").toUpperCase() + "|00|" + rs.getString("COMPRA_PROD_NCM").replaceAll("[^0-9]", "") + "||||" + String.format("%.02f", rs.getDouble("COMPRA_PROD_ALIQ_ICMS")) + "|");
                                bw.newLine();
                                COUNT_0200++;
                                COUNT_0990++;
                                COUNT_9999++;
                                CODIGO.add(codigo);
                            }
                        }
                    }
                }
            }
            // This query shares CODIGO with the purchases query, so a code already written there
            // is not written again here.
            try (PreparedStatement Pstmt1 = conn.prepareStatement("select * from NFE_PRODUTOS "
                    + "inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID "
                    + "where cast(NFE_DADOS_DT_EMISSAO as DATE) between '" + df.format(data_inicial) + "' "
                    + "and '" + df.format(data_final) + "' and NFE_STATUS_SITUACAO is not null")) {
                try (ResultSet rs = Pstmt1.executeQuery()) {
                    while (rs.next()) {
                        String codigo = rs.getString("NFE_PROD_ID").toUpperCase();
                        if (!codigo.trim().isEmpty()) {
                            if (!CODIGO.contains(codigo)) {
                                bw.write("|0200|" + codigo + "|" + rs.getString("NFE_PROD_DESCRICAO").trim() + "|||" + rs.getString("NFE_PROD_UND").toUpperCase() + "|00|" + rs.getString("NFE_PROD_NCM").replaceAll("[^0-9]", "") + "||||" + String.format("%.02f", rs.getDouble("NFE_PROD_ALIQUOTA_ICMS")) + "|");
                                bw.newLine();
                                COUNT_0200++;
                                COUNT_0990++;
                                COUNT_9999++;
                                CODIGO.add(codigo);
                            }
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            // An error is reported and the run goes on. Lines written before it stay in the
            // writer, and the counters keep their raised values.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    private static void Registro_0500(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // This first account line is written on every call.
            bw.write("|0500|01102017|09|A|00001|1|BENS PARA REVENDA|||");
            bw.newLine();
            COUNT_0500++;
            COUNT_0990++;
            COUNT_9999++;
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS "
                    + "inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID "
                    + "where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial) + "' "
                    + "and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 "
                    + "and COMPRA_MODELO_DOC='55' and PRODUTO_ATIVO_IMOBILIZADO='S'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // the second account is written only when some fixed-asset product was bought
                    if (rs.next()) {
                        bw.write("|0500|01102017|01|A|00002|2|ATIBO IMOBILIZADO|||");
                        bw.newLine();
                        COUNT_0500++;
                        COUNT_0990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    /**
     * Must run after every block 0 writer, because it prints the count gathered so far.
     */
    private static void Registro_0990(BufferedWriter bw) {
        try {
            bw.write("|0990|" + COUNT_0990 + "|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private static void Registro_A001_A990(BufferedWriter bw) {
        try {
            bw.write("|A001|1|");
            bw.newLine();
            COUNT_9999++;
            // The count of 2 is the A001 line plus this A990 line.
            bw.write("|A990|2|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private static void Registro_C001(BufferedWriter bw) {
        try {
            bw.write("|C001|0|");
            bw.newLine();
            COUNT_C990++;
            COUNT_9999++;
            try (PreparedStatement Pstmt = conn.prepareStatement("select EMPRESA_CNPJ from INF_EMPRESA")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // Only the first INF_EMPRESA row is used, with punctuation removed, so
                        // "12.345/6-7" becomes "1234567". With no row, C010 is skipped.
                        bw.write("|C010|" + rs.getString(1).replaceAll("[^0-9]", "") + "||");
                        bw.newLine();
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

}
