package MIVOVEL;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public class Class_MIVOVEL {
    private static Connection conn = null;
    /**
     * Line counters for the closing records. Each writer adds one only after its line is written,
     * so a failed write leaves the counts matching what is in the file. They are static and not
     * reset here, so they carry over between calls.
     */
    private static Integer COUNT_C990 = 1, COUNT_M105 = 0, COUNT_M990 = 1,
            COUNT_9999 = 1;
    /**
     * BASE_CALCULO_PIS_01 and TOTAL_PIS_01 are only read in this file. Set them before
     * Registro_M100_M105_M200_M205_M210_M400_M410 runs, or it computes with 0.0.
     */
    private static Double SALDO_DESCONTAR_PIS = 0.0,
            BASE_CALCULO_PIS_01 = 0.0, TOTAL_PIS_01 = 0.0;

    private static void Registro_C990(BufferedWriter bw) {
        try {
            // Writes COUNT_C990 as held; only COUNT_9999 grows here.
            bw.write("|C990|" + COUNT_C990 + "|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    private static void Registro_D001_D990(BufferedWriter bw) {
        try {
            bw.write("|D001|1|");
            bw.newLine();
            COUNT_9999++;

            // The 2 counts the D001 line and this D990 line itself.
            bw.write("|D990|2|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    private static void Registro_F001_F990(BufferedWriter bw) {
        try {
            bw.write("|F001|1|");//Como sem movimentação, a informação contida no campo IND_MOV deve ser “1”
            bw.newLine();
            COUNT_9999++;

            bw.write("|F990|2|");
            bw.newLine();
            COUNT_9999++;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    private static void Registro_M001(BufferedWriter bw) {
        try {
            // IND_MOV "0" is the opposite of F001's "1": this block has data. It counts toward
            // COUNT_M990 as well as COUNT_9999.
            bw.write("|M001|0|");
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Writes M100, one M105 per base group, then M200 and M210. The four queries share
     * TOTAL_BC_PIS and ALIQUOTA_PIS, so ALIQUOTA_PIS ends as the rate of the last row that reached
     * the sums. COD_BC_PIS, DESCRICAO, MOD_PIS and BC_PIS stay parallel by index.
     */
    private static void Registro_M100_M105_M200_M205_M210_M400_M410(BufferedWriter bw,
            Date data_inicial, Date data_final) {
        try {
            PreparedStatement Pstmt = null;
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            List<String> COD_BC_PIS = new ArrayList<>();
            List<String> DESCRICAO = new ArrayList<>();
            List<String> MOD_PIS = new ArrayList<>();
            List<Double> BC_PIS = new ArrayList<>();
            Double TOTAL_BC_PIS = 0.0, ALIQUOTA_PIS = 0.0;

            //COMPRAS COM PRODUTOS PARA REVENDA
            Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial)
                    + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and PRODUTO_ATIVO_IMOBILIZADO='N'",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY,
                    ResultSet.HOLD_CURSORS_OVER_COMMIT);
            try (ResultSet rs1 = Pstmt.executeQuery()) {
                Double base = 0.0;
                String modalidade = "";
                while (rs1.next()) {

                    String mod_pis = GetDate("PRODUTOS_MOD_PIS", "PRODUTO_MOD_PIS_VALOR", "PRODUTO_MOD_PIS_ID", rs1.getString("COMPRA_PROD_MOD_PIS"));
                    String cfop = GetDate("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs1.getString("COMPRA_PROD_CFOP")).trim();
                    // modalidade changes only for a 4-character CFOP; otherwise it keeps the
                    // previous row's value, starting at "". The value left after the loop is the
                    // one written in M105.
                    if (cfop.length() == 4) {
                        if (cfop.equals("1403") || cfop.equals("2403")) {

                            modalidade = "99";
                        } else if (cfop.equals("1551") || cfop.equals("2551")) {
                            modalidade = "99";
                        } else if (cfop.equals("1910") || cfop.equals("2910")) {
                            modalidade = "99";
                        } else {
                            modalidade = mod_pis;
                        }
                    }

                    // mod_pis is tested first, so a null modalidade from the else branch is never
                    // dereferenced. Rows with the six CFOPs above stay out of both sums.
                    if (mod_pis != null && !mod_pis.trim().isEmpty() && !modalidade.equals("99")) {
                        base = base + rs1.getDouble("COMPRA_PROD_BC_PIS");
                        // Each item is rounded to two places before it is added, e.g. 12.346 gives
                        // "12,35" and then 12.35. The replace turns a comma decimal from the
                        // default locale back into the dot parseDouble needs. base keeps unrounded
                        // values, so an M105 base can differ from the M100 total by rounding.
                        TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("COMPRA_PROD_BC_PIS")).replace(",", "."));
                        ALIQUOTA_PIS = rs1.getDouble("COMPRA_PROD_ALIQ_PIS");
                    }
                }
                // A group with a zero or negative sum adds no M105 line.
                if (base > 0) {
                    DESCRICAO.add("Aquisicao de bens para revenda");
                    COD_BC_PIS.add("01");
                    MOD_PIS.add(modalidade);
                    BC_PIS.add(base);
                }
            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }
            //COMPRAS COM Ativo Imobilizado
            Pstmt = conn.prepareStatement("select * from COMPRAS_PRODUTOS inner join PRODUTOS on COMPRAS_PRODUTOS.COMPRA_ID_PRODUTO = PRODUTOS.PRODUTO_ID "
                    + "inner join COMPRAS on COMPRAS_PRODUTOS.COMPRA_ID = COMPRAS.COMPRA_ID where cast(COMPRAS.COMPRA_DT_SISTEMA as DATE) between '" + df.format(data_inicial)
                    + "' and '" + df.format(data_final) + "' and char_length(COMPRA_CHAVE_ACESSO) = 44 and COMPRA_MODELO_DOC='55' and (COMPRA_PROD_CFOP='176' or COMPRA_PROD_CFOP='64'"
                    + " or COMPRA_PROD_CFOP='68' or COMPRA_PROD_CFOP='180')", ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY,
                    ResultSet.HOLD_CURSORS_OVER_COMMIT);
            try (ResultSet rs1 = Pstmt.executeQuery()) {
                Double base = 0.0;
                String modalidade = "";
                while (rs1.next()) {
                    String mod_pis = GetDate("PRODUTOS_MOD_PIS", "PRODUTO_MOD_PIS_VALOR", "PRODUTO_MOD_PIS_ID", rs1.getString("COMPRA_PROD_MOD_PIS"));
                    String cfop = GetDate("PRODUTOS_CFOP", "PRODUTO_CFOP_VALOR", "PRODUTO_CFOP_ID", rs1.getString("COMPRA_PROD_CFOP")).trim();
                    if (cfop.length() == 4) {
                        if (cfop.equals("1403") || cfop.equals("2403")) {
                            modalidade = "99";
                        } else if (cfop.equals("1551") || cfop.equals("2551")) {
                            modalidade = "99";
                        } else if (cfop.equals("1910") || cfop.equals("2910")) {
                            modalidade = "99";
                        } else {
                            modalidade = mod_pis;
                        }
                    }
                    if (mod_pis != null && !mod_pis.trim().isEmpty() && !modalidade.equals("99")) {
                        base = base + rs1.getDouble("COMPRA_PROD_BC_PIS");
                        TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("COMPRA_PROD_BC_PIS")).replace(",", "."));
                        ALIQUOTA_PIS = rs1.getDouble("COMPRA_PROD_ALIQ_PIS");
                    }
                }
                if (base > 0) {
                    DESCRICAO.add("Ativo Imobilizado");
                    COD_BC_PIS.add("02");
                    MOD_PIS.add(modalidade);
                    BC_PIS.add(base);
                }
            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }

            //Energia Eletrica
            Pstmt = conn.prepareStatement("select * from SPED_BRIRETIX inner join "
                    + "FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID where ENERIA_ELET_DATA_ENTRADA between '" + df.format(data_inicial) + "' and '" + df.format(data_final) + "'");

            try (ResultSet rs1 = Pstmt.executeQuery()) {
                // Only the first energy row is read, and it adds an M105 line even when its base
                // is zero.
                if (rs1.next()) {

                    String mod_pis = rs1.getString("ENERIA_ELET_MOD_PIS");
                    DESCRICAO.add("Energia eletrica e termica, inclusive sob a forma de vapor");
                    COD_BC_PIS.add("04");
                    MOD_PIS.add(mod_pis);
                    BC_PIS.add(rs1.getDouble("ENERIA_ELET_BC_PIS"));
                    TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("ENERIA_ELET_BC_PIS")).replace(",", "."));
                    ALIQUOTA_PIS = rs1.getDouble("ENERIA_ELET_ALIQ_PIS");
                }

            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }
            //PRODUTOS DEVOLVIDOS
            Pstmt = conn.prepareStatement("select * from NFE_PRODUTOS inner join NFE_DADOS on NFE_PRODUTOS.NFE_ID = NFE_DADOS.NFE_DADOS_ID "
                    + "inner join NFE_STATUS on NFE_DADOS.NFE_DADOS_ID = NFE_STATUS.NFE_ID where cast(NFE_DADOS.NFE_DADOS_DT_EMISSAO as DATE)"
                    + " between '" + df.format(data_inicial) + "' and '" + df.format(data_final)
                    + "' and (NFE_PROD_CFOP='1202' or NFE_PROD_CFOP='1203' or NFE_PROD_CFOP='2202' or NFE_PROD_CFOP='2203')");
            try (ResultSet rs1 = Pstmt.executeQuery()) {
                Double base = 0.0;
                String modalidade = "";
                while (rs1.next()) {
                    String mod_pis = rs1.getString("NFE_PROD_MOD_PIS");
                    modalidade = mod_pis;
                    // The base for a return is the subtotal minus the discount.
                    base = base + (rs1.getDouble("NFE_PROD_SUB_TOTAL") - rs1.getDouble("NFE_PROD_VAL_DESCONTO"));
                    TOTAL_BC_PIS = TOTAL_BC_PIS + Double.parseDouble(String.format("%.02f", rs1.getDouble("NFE_PROD_SUB_TOTAL") - rs1.getDouble("NFE_PROD_VAL_DESCONTO")).replace(",", "."));
                    ALIQUOTA_PIS = rs1.getDouble("NFE_PROD_ALIQUOTA_PIS");
                }
                if (base > 0) {
                    DESCRICAO.add("Devolucao");
                    COD_BC_PIS.add("12");
                    MOD_PIS.add(modalidade);
                    BC_PIS.add(base);
                }
            } finally {
                if (Pstmt != null) {
                    Pstmt.close();
                }
            }
            //calculando o valor do credito na alítota básica
            Double VALOR_PIS_M200 = Double.parseDouble(String.format("%.02f", TOTAL_BC_PIS * ALIQUOTA_PIS / 100).replace(",", "."));
            Double VALOR_PIS_M210 = Double.parseDouble(String.format("%.02f", BASE_CALCULO_PIS_01 * ALIQUOTA_PIS / 100).replace(",", "."));

            // When VALOR_PIS_M210 is larger, the whole credit is used and no balance is left (0).
            // Otherwise the use is capped at VALOR_PIS_M210 (1), and the rest is the balance:
            // credit 16.50 against 10.00 leaves 6.50.
            if (VALOR_PIS_M210 > VALOR_PIS_M200) {
                bw.write("|M100|101|0|" + String.format("%.02f", TOTAL_BC_PIS) + "|" + String.format("%.04f", ALIQUOTA_PIS) + "|" + "||" + String.format("%.02f", VALOR_PIS_M200)
                        + "|0,00|" + "0,00|" + "0,00|" + String.format("%.02f", VALOR_PIS_M200) + "|" + 0 + "|" + String.format("%.02f", VALOR_PIS_M200) + "|0,00|");
            } else {
                bw.write("|M100|101|0|" + String.format("%.02f", TOTAL_BC_PIS) + "|" + String.format("%.04f", ALIQUOTA_PIS) + "|" + "||"
                        + String.format("%.02f", VALOR_PIS_M200) + "|0,00|" + "0,00|" + "0,00|" + String.format("%.02f", VALOR_PIS_M200) + "|" + 1 + "|"
                        + String.format("%.02f", VALOR_PIS_M210) + "|" + String.format("%.02f", VALOR_PIS_M200 - VALOR_PIS_M210) + "|");
            }
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;
            int cont = 0;
            while (cont < MOD_PIS.size()) {
                bw.write("|M105|" + COD_BC_PIS.get(cont) + "|" + MOD_PIS.get(cont) + "|" + String.format("%.02f", BC_PIS.get(cont))
                        + "|0,00|" + String.format("%.02f", BC_PIS.get(cont)) + "|" + String.format("%.02f", BC_PIS.get(cont)) + "|||" + DESCRICAO.get(cont) + "|");
                bw.newLine();
                COUNT_M105++;
                COUNT_M990++;
                COUNT_9999++;
                cont++;
            }

            if (VALOR_PIS_M210 > VALOR_PIS_M200) {
                bw.write("|M200|" + String.format("%.02f", VALOR_PIS_M210) + "|" + String.format("%.02f", VALOR_PIS_M200) + "|"
                        + String.format("%.02f", VALOR_PIS_M210 - VALOR_PIS_M200) + "|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|");

                // A positive value is what is still due after the credit.
                SALDO_DESCONTAR_PIS = VALOR_PIS_M210 - VALOR_PIS_M200;
            } else {
                bw.write("|M200|" + String.format("%.02f", VALOR_PIS_M210) + "|" + String.format("%.02f", VALOR_PIS_M210) + "|"
                        + "0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|");

                // A negative value is credit left over, e.g. -(16.50 - 10.00) = -6.50. In this
                // branch M200 shows the full VALOR_PIS_M210 as deducted and nothing to pay.
                SALDO_DESCONTAR_PIS = -(VALOR_PIS_M200 - VALOR_PIS_M210);
            }
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;
            bw.write("|M210|01|" + String.format("%.02f", TOTAL_PIS_01) + "|"
                    + String.format("%.02f", BASE_CALCULO_PIS_01) + "|0,00|0,00|"
                    + String.format("%.02f", BASE_CALCULO_PIS_01) + "|" + String.format("%.04f", ALIQUOTA_PIS)
                    + "|||" + String.format("%.02f", VALOR_PIS_M210) + "|0,00|0,00|||" + String.format("%.02f", VALOR_PIS_M210) + "|");
            bw.newLine();
            COUNT_M990++;
            COUNT_9999++;

        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

}
