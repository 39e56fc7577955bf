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

// Writes the PIS/COFINS records of the EFD Contribuicoes file: C175 records
// for NFC-e products and C500, C501 and C505 records for energy invoices.
public class Class_MIVOVEL {
    
    private static Connection conn = null;
    private static Integer COUNT_C175 = 0;
    private static Integer COUNT_C500 = 0;
    /**
     * These start at 1, so the closing line of their count is already included.
     */
    private static Integer COUNT_C990 = 1;
    private static Integer COUNT_9999 = 1;
    /**
     * This method only adds to the totals and counters. They keep their values across calls for
     * the whole file.
     */
    private static Double BASE_CALCULO_COFINS_01 = 0.00;
    private static Double BASE_CALCULO_COFINS_04 = 0.00;
    private static Double BASE_CALCULO_COFINS_05 = 0.00;
    private static Double BASE_CALCULO_COFINS_06 = 0.00;
    private static Double BASE_CALCULO_COFINS_07 = 0.00;
    private static Double BASE_CALCULO_COFINS_08 = 0.00;
    private static Double BASE_CALCULO_COFINS_09 = 0.00;
    private static Double TOTAL_COFINS_01 = 0.00;
    private static Double TOTAL_COFINS_04 = 0.00;
    private static Double TOTAL_COFINS_05 = 0.00;
    private static Double TOTAL_COFINS_06 = 0.00;
    private static Double TOTAL_COFINS_07 = 0.00;
    private static Double TOTAL_COFINS_08 = 0.00;
    private static Double TOTAL_COFINS_09 = 0.00;
    private static Double BASE_CALCULO_PIS_01 = 0.00;
    private static Double BASE_CALCULO_PIS_04 = 0.00;
    private static Double BASE_CALCULO_PIS_05 = 0.00;
    private static Double BASE_CALCULO_PIS_06 = 0.00;
    private static Double BASE_CALCULO_PIS_07 = 0.00;
    private static Double BASE_CALCULO_PIS_08 = 0.00;
    private static Double BASE_CALCULO_PIS_09 = 0.00;
    private static Double TOTAL_PIS_01 = 0.00;
    private static Double TOTAL_PIS_04 = 0.00;
    private static Double TOTAL_PIS_05 = 0.00;
    private static Double TOTAL_PIS_06 = 0.00;
    private static Double TOTAL_PIS_07 = 0.00;
    private static Double TOTAL_PIS_08 = 0.00;
    private static Double TOTAL_PIS_09 = 0.00;
    
    
    /**
     * Writes one C175 line per group of products of one NFC-e, and only when its status is
     * 'Autorizada'. If no rows match, nothing is written and the counters stay as they were.
     */
    private static void Registro_C175_NFCE(BufferedWriter bw, Integer nfce_id) {
        try {
            List<String> CST_PIS = new ArrayList<>();
            List<Double> BC_PIS = new ArrayList<>();
            List<Double> ALIQUOTA_PIS = new ArrayList<>();
            List<Double> VALOR_PIS = new ArrayList<>();
            List<String> CST_COFINS = new ArrayList<>();
            List<Double> BC_COFINS = new ArrayList<>();
            List<Double> ALIQUOTA_COFINS = new ArrayList<>();
            List<Double> VALOR_COFINS = new ArrayList<>();
            List<String> CFOP = new ArrayList<>();
            List<Double> TOTAL = new ArrayList<>();
            List<Double> DESCONTO = new ArrayList<>();
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from NFCE_PRODUTOS inner join NFCE_DADOS on NFCE_PRODUTOS.NFCE_ID = NFCE_DADOS.NFCE_DADOS_ID inner join NFCE_STATUS on NFCE_DADOS.NFCE_DADOS_ID = NFCE_STATUS.NFCE_ID where NFCE_DADOS.NFCE_DADOS_ID='" + nfce_id + "' and NFCE_STATUS_SITUACAO='Autorizada'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        String mod_pis = rs.getString("NFCE_PROD_MOD_PIS");
                        String mod_cofins = rs.getString("NFCE_PROD_MOD_COFINS");
                        String cfop = rs.getString("NFCE_PROD_CFOP").replaceAll("[^0-9]", "");
                        // The CFOP keeps only its digits. Fewer than four digits, including none,
                        // falls back to 5405 for CST 060 and 5102 for any other CST.
                        if (cfop.length()<4) {
                            if (rs.getString("NFCE_PROD_CST").equals("060"))
                                cfop = "5405";
                            else
                                cfop = "5102";
                        }
                        // The PIS CST is forced to the COFINS CST, so both CST fields of a C175
                        // line always hold the same code.
                        if (!mod_pis.equals(mod_cofins)) {
                            mod_pis = mod_cofins;
                        }
                        // Products are grouped by CFOP, CST and rates into one C175 line each
                        Integer index = -1;
                        for(int i = 0; i < CFOP.size(); i++){
                            // Rates are compared with Double.equals, so two products share a line
                            // only when their rate doubles are exactly equal.
                            if( (CFOP.get(i).equals(cfop)) && (CST_PIS.get(i).equals(mod_pis)) && (ALIQUOTA_PIS.get(i).equals(rs.getDouble("NFCE_PROD_ALIQUOTA_PIS"))) && (CST_COFINS.get(i).equals(mod_cofins)) && (ALIQUOTA_COFINS.get(i).equals(rs.getDouble("NFCE_PROD_ALIQUOTA_COFINS"))) ){
                                index = i;
                                break;
                            }
                        }
                        if( index >= 0 ){
                            Integer id = index;
                            // TOTAL and DESCONTO add raw values. The base is subtotal minus
                            // discount and is not rounded until it is printed.
                            TOTAL.set(id, TOTAL.get(id) + (rs.getDouble("NFCE_PROD_SUB_TOTAL")) );
                            DESCONTO.set(id, DESCONTO.get(id) + rs.getDouble("NFCE_PROD_VAL_DESCONTO") );
                            BC_PIS.set(id, BC_PIS.get(id) + ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO")) );
                            BC_COFINS.set(id, BC_COFINS.get(id) + ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO")) );
                            // Each item's tax is rounded to cents before it joins the group, so
                            // the group value is a sum of rounded item values. For example, two
                            // items of base 10.05 at 1.65 give 0.17 each, which sums to 0.34,
                            // while 20.10 at 1.65 would round to 0.33.
                            VALOR_PIS.set(id,VALOR_PIS.get(id)+Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*(ALIQUOTA_PIS.get(id))/100).replace(",", ".")));
                            VALOR_COFINS.set(id,VALOR_COFINS.get(id)+Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*(ALIQUOTA_COFINS.get(id))/100).replace(",", ".")));
                        } else {
                            CST_PIS.add(mod_pis);
                            BC_PIS.add(rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO"));
                            ALIQUOTA_PIS.add(rs.getDouble("NFCE_PROD_ALIQUOTA_PIS"));
                            // The replace is needed because String.format uses the default locale,
                            // which may print "0,17". Double.parseDouble accepts only the dot
                            // form.
                            VALOR_PIS.add(Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL")-rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*rs.getDouble("NFCE_PROD_ALIQUOTA_PIS")/100).replace(",", ".")));
                            CST_COFINS.add(mod_cofins);
                            BC_COFINS.add(rs.getDouble("NFCE_PROD_SUB_TOTAL") - rs.getDouble("NFCE_PROD_VAL_DESCONTO"));
                            ALIQUOTA_COFINS.add(rs.getDouble("NFCE_PROD_ALIQUOTA_COFINS"));
                            VALOR_COFINS.add(Double.parseDouble(String.format("%.02f", ( rs.getDouble("NFCE_PROD_SUB_TOTAL")-rs.getDouble("NFCE_PROD_VAL_DESCONTO") )*rs.getDouble("NFCE_PROD_ALIQUOTA_COFINS")/100).replace(",", ".")));
                            CFOP.add(cfop);
                            TOTAL.add(rs.getDouble("NFCE_PROD_SUB_TOTAL"));
                            DESCONTO.add(rs.getDouble("NFCE_PROD_VAL_DESCONTO"));
                        }
                    }
                    // The groups are complete only after the loop above has read every row. Each
                    // group then goes into the period totals for its CST and is written once.
                    for(int i = 0; i < CFOP.size(); i++) {
                        // Any CST other than 04 to 09 is added to the _01 totals.
                        switch (CST_COFINS.get(i)) {
                            case "04":
                                // The base and total are rounded to cents before they are summed,
                                // so the period totals match the sum of the values printed on the
                                // C175 lines.
                                BASE_CALCULO_COFINS_04 = BASE_CALCULO_COFINS_04 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_04 = TOTAL_COFINS_04 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "05":
                                BASE_CALCULO_COFINS_05 = BASE_CALCULO_COFINS_05 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_05 = TOTAL_COFINS_05 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "06":
                                BASE_CALCULO_COFINS_06 = BASE_CALCULO_COFINS_06 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_06 = TOTAL_COFINS_06 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "07":
                                BASE_CALCULO_COFINS_07 = BASE_CALCULO_COFINS_07 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_07 = TOTAL_COFINS_07 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "08":
                                BASE_CALCULO_COFINS_08 = BASE_CALCULO_COFINS_08 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_08 = TOTAL_COFINS_08 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "09":
                                BASE_CALCULO_COFINS_09 = BASE_CALCULO_COFINS_09 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_09 = TOTAL_COFINS_09 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            default:
                                BASE_CALCULO_COFINS_01 = BASE_CALCULO_COFINS_01 + Double.parseDouble(String.format("%.02f", BC_COFINS.get(i)).replace(",", "."));
                                TOTAL_COFINS_01 = TOTAL_COFINS_01 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                        }
                        switch (CST_PIS.get(i)) {
                            case "04":
                                BASE_CALCULO_PIS_04 = BASE_CALCULO_PIS_04 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_04= TOTAL_PIS_04 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "05":
                                BASE_CALCULO_PIS_05 = BASE_CALCULO_PIS_05 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_05= TOTAL_PIS_05 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "06":
                                BASE_CALCULO_PIS_06 = BASE_CALCULO_PIS_06 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_06= TOTAL_PIS_06 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "07":
                                BASE_CALCULO_PIS_07 = BASE_CALCULO_PIS_07 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_07= TOTAL_PIS_07 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "08":
                                BASE_CALCULO_PIS_08 = BASE_CALCULO_PIS_08 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_08= TOTAL_PIS_08 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            case "09":
                                BASE_CALCULO_PIS_09 = BASE_CALCULO_PIS_09 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_09= TOTAL_PIS_09 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                            default:
                                BASE_CALCULO_PIS_01 = BASE_CALCULO_PIS_01 + Double.parseDouble(String.format("%.02f", BC_PIS.get(i)).replace(",", "."));
                                TOTAL_PIS_01 = TOTAL_PIS_01 + Double.parseDouble(String.format("%.02f", TOTAL.get(i)).replace(",", "."));
                                break;
                        }                        
                        // The money fields and the rates print with two decimals, using the
                        // default locale's decimal separator. Each rate is followed by two empty
                        // fields, and the line ends with 1 and one empty field.
                        bw.write("|C175|"+CFOP.get(i)+"|"+String.format("%.02f", TOTAL.get(i))+"|"+String.format("%.02f", DESCONTO.get(i))+"|"+CST_PIS.get(i)+"|"+String.format("%.02f", BC_PIS.get(i))+"|"+String.format("%.02f", ALIQUOTA_PIS.get(i))+"|||"+String.format("%.02f", VALOR_PIS.get(i))+"|"+CST_COFINS.get(i)+"|"+String.format("%.02f", BC_COFINS.get(i))+"|"+String.format("%.02f", ALIQUOTA_COFINS.get(i))+"|||"+String.format("%.02f", VALOR_COFINS.get(i))+"|1||");
                        bw.newLine();
                        // Every written line also bumps the block C counter and the whole-file
                        // counter.
                        COUNT_C175++;
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (IOException | NumberFormatException | SQLException e) {
            // The error is shown and then swallowed. The caller carries on, and any lines already
            // written stay in the file and in the counters.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
    /**
     * Writes a C500 line with its C501 and C505 lines for energy invoices whose entry date lies in
     * the range. BETWEEN includes both end dates.
     */
    private static void Registro_C500_C501_C505(BufferedWriter bw, Date data_inicial, Date data_final) {
        try {
            // df formats the dates inside the SQL literal. dff gives the eight-digit day, month
            // and year, with no separators, that the file fields use.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat dff = new SimpleDateFormat("ddMMyyyy");
            try (PreparedStatement Pstmt = conn.prepareStatement("select * from SPED_BRIRETIX inner join FORNECEDORES on SPED_BRIRETIX.ENERIA_ELET_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID where ENERIA_ELET_DATA_ENTRADA between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        String documento = "";

                        // The supplier document is reduced to digits. With 11 digits it gets an F
                        // prefix and with 14 digits a J prefix. Any other length leaves the field
                        // empty.
                        if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 11){
                            documento = "F" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        } else if(rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "").length() == 14){
                            documento = "J" + rs.getString("FORNECEDOR_DOCUMENTO").replaceAll("[^0-9]", "");
                        }
                        // The money fields print with two decimals, and one empty field sits
                        // between the ICMS and PIS values.
                        bw.write("|C500|"+documento+"|06|00|"+rs.getString("ENERIA_ELET_SERIE")+"|"+rs.getString("ENERIA_ELET_SUBSERIE")+"|"+rs.getString("ENERIA_ELET_NUMERO_DOC")+"|"+dff.format(rs.getDate("ENERIA_ELET_DATA_EMISSAO"))+"|"+dff.format(rs.getDate("ENERIA_ELET_DATA_ENTRADA"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_TOTAL"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_ICMS"))+"||"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_PIS"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_COFINS"))+"|");
                        bw.newLine();
                        // C501 and C505 below also add to COUNT_C500, so it counts all three
                        // record types together.
                        COUNT_C500++;
                        COUNT_C990++;
                        COUNT_9999++;
                        // The rate here prints with four decimals, unlike the two decimals on
                        // C175. The line ends with 1.
                        bw.write("|C501|"+rs.getString("ENERIA_ELET_MOD_PIS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_TOTAL"))+"|"+rs.getString("ENERIA_ELET_COD_BC_PIS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_BC_PIS"))+"|"+String.format("%.04f", rs.getDouble("ENERIA_ELET_ALIQ_PIS"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_PIS"))+"|1|");
                        bw.newLine();
                        COUNT_C500++;
                        COUNT_C990++;
                        COUNT_9999++;
                        bw.write("|C505|"+rs.getString("ENERIA_ELET_MOD_COFINS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_TOTAL"))+"|"+rs.getString("ENERIA_ELET_COD_BC_COFINS")+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_BC_COFINS"))+"|"+String.format("%.04f", rs.getDouble("ENERIA_ELET_ALIQ_COFINS"))+"|"+String.format("%.02f", rs.getDouble("ENERIA_ELET_VALOR_COFINS"))+"|1|");
                        bw.newLine();
                        COUNT_C500++;
                        COUNT_C990++;
                        COUNT_9999++;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is shown in a dialog and then swallowed. Lines written before the
            // failure remain in the file.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
    
}
