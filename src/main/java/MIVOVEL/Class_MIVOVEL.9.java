package MIVOVEL;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Writes EFD-Contribuições records as pipe-delimited lines. The static counters hold the totals
 * that the closing records report, and every method that writes a line must also bump COUNT_9999.
 * Nothing here resets them, so a second file built in the same JVM starts from the previous
 * totals.
 */
public class Class_MIVOVEL {

    /**
     * COUNT_M990, COUNT_9900 and COUNT_9999 start at 1 so that each closing record counts its own
     * line. COUNT_9999 is never incremented after the 9999 line is written, and Registro_M990 does
     * not increment COUNT_M990.
     */
    private static Integer COUNT_0150 = 0,
            COUNT_0190 = 0,
            COUNT_0200 = 0,
            COUNT_0500 = 0,
            COUNT_C100 = 0,
            COUNT_C170 = 0,
            COUNT_C175 = 0,
            COUNT_C500 = 0,
            COUNT_M105 = 0,
            COUNT_M400 = 0,
            COUNT_M410 = 0,
            COUNT_M505 = 0,
            COUNT_M800 = 0,
            COUNT_M810 = 0,
            COUNT_M990 = 1,
            COUNT_9900 = 1,
            COUNT_9999 = 1;
    
    private static void Registro_M990(BufferedWriter bw) {
        try {
            bw.write("|M990|" + COUNT_M990 + "|");
            bw.newLine();
            // The counter is bumped only after a successful write. A failed write shows a dialog
            // and the caller carries on.
            COUNT_9999 += 1;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private static void Registro_1001(BufferedWriter bw) {
        try {
            bw.write("|1001|0|"); //ABERTURA 1001 SIMPLES INDETIFICADOR
            bw.newLine();
            COUNT_9999 += 1;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private static void Registro_1100(BufferedWriter bw, Date data_inicial, Double Valor_Descontado_PIS, Double Saldo_Utilizar_Futuro_PIS) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMyyyy");
            Calendar c = Calendar.getInstance();
            c.setTime(data_inicial);
            // The period written is the month before data_inicial. A January start yields December
            // of the previous year, formatted as MMyyyy.
            c.add(Calendar.MONTH, -1);
            data_inicial = c.getTime();
            // A negative value adds its magnitude to the balance. With saldo 200 and -50, all four
            // amounts are 250,00 and the discounted field is 0,00. A null in either argument fails
            // on unboxing: the dialog shows, no line is written and COUNT_9999 stays unchanged.
            if (Valor_Descontado_PIS < 0) {
                Valor_Descontado_PIS = Valor_Descontado_PIS * -1;
                // %.02f follows the JVM default locale, while the fixed fields are the literal
                // "0,00". The separators match only under a locale whose decimal separator is a
                // comma.
                bw.write("|1100|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS) + "|0,00|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS + Valor_Descontado_PIS) + "|");
            } else {
                // The discount is capped at the available balance. With saldo 200 and 300, the
                // discounted field is 200,00 and the remaining balance is 0,00.
                if (Valor_Descontado_PIS > Saldo_Utilizar_Futuro_PIS) {
                    Valor_Descontado_PIS = Saldo_Utilizar_Futuro_PIS;
                }
                bw.write("|1100|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS) + "|"
                       + String.format("%.02f", Valor_Descontado_PIS)
                       + "|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_PIS - Valor_Descontado_PIS) + "|");
            }
            bw.newLine();
            COUNT_9999 += 1;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private static void Registro_1500(BufferedWriter bw, Date data_inicial, Double Valor_Descontado_COFINS, Double Saldo_Utilizar_Futuro_COFINS) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MMyyyy");
            Calendar c = Calendar.getInstance();
            c.setTime(data_inicial);
            // This applies the same one-month shift as Registro_1100.
            c.add(Calendar.MONTH, -1);
            data_inicial = c.getTime();
            // A negative value works as in Registro_1100: its magnitude is added to the balance
            // and the discounted field stays 0,00.
            if (Valor_Descontado_COFINS < 0) {
                Valor_Descontado_COFINS = Valor_Descontado_COFINS * -1;
                bw.write("|1500|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS) + "|0,00|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS + Valor_Descontado_COFINS) + "|");
            } else {
                // This applies the same cap as Registro_1100.
                if (Valor_Descontado_COFINS > Saldo_Utilizar_Futuro_COFINS) {
                    Valor_Descontado_COFINS = Saldo_Utilizar_Futuro_COFINS;
                }
                bw.write("|1500|" + df.format(data_inicial) + "|01||101|"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS) + "||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS)
                       + "|0,00|||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS) + "|"
                       + String.format("%.02f", Valor_Descontado_COFINS)
                       + "|||||"
                       + String.format("%.02f", Saldo_Utilizar_Futuro_COFINS - Valor_Descontado_COFINS) + "|");
            }
            bw.newLine();
            COUNT_9999 += 1;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    private static void Registro_1990(BufferedWriter bw) {
        try {
            // The fixed 4 holds only if 1001, 1100 and 1500 are each written once before this
            // line.
            bw.write("|1990|4|");
            bw.newLine();
            COUNT_9999 += 1;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }

    /**
     * Writes all of block 9 in one pass. An IOException partway through skips every remaining
     * line, including 9990 and 9999, and the counters keep only the lines already written.
     */
    private static void Registro_9001_9900_9990(BufferedWriter bw) {
        try {
            bw.write("|9001|0|"); //ABERTURA BLOCO 9
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0000|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0100|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0110|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0140|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0150|" + COUNT_0150 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0190|" + COUNT_0190 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|0200|" + COUNT_0200 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // Record types with a zero count are left out of 9900 rather than listed with 0.
            if (COUNT_0500 > 0) {
                bw.write("|9900|0500|" + COUNT_0500 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|0990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1100|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1500|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|1990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|9001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|9990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|9999|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|A001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|A990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|C001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|C010|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|C100|" + COUNT_C100 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            if (COUNT_C170 > 0) {
                bw.write("|9900|C170|" + COUNT_C170 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            if (COUNT_C175 > 0) {
                bw.write("|9900|C175|" + COUNT_C175 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            // When any C500 exists, C500, C501 and C505 are each declared with a fixed count of 1,
            // whatever COUNT_C500 holds.
            if (COUNT_C500 > 0) {
                bw.write("|9900|C500|1|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|C501|1|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|C505|1|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|C990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|D001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|D990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|F001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|F990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M001|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M100|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M105|" + COUNT_M105 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M200|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M210|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // M410 is listed only together with M400, so a nonzero COUNT_M410 is dropped when
            // COUNT_M400 is 0.
            if (COUNT_M400 > 0) {
                bw.write("|9900|M400|" + COUNT_M400 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|M410|" + COUNT_M410 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|M500|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M505|" + COUNT_M505 + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M600|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            bw.write("|9900|M610|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // M810 depends on M800 in the same way that M410 depends on M400.
            if (COUNT_M800 > 0) {
                bw.write("|9900|M800|" + COUNT_M800 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
                bw.write("|9900|M810|" + COUNT_M810 + "|"); //LINHA 9900
                bw.newLine();
                COUNT_9900 += 1;
                COUNT_9999 += 1;
            }
            bw.write("|9900|M990|1|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // This is written before COUNT_9900 is bumped for this line, hence the added one.
            bw.write("|9900|9900|" + (COUNT_9900 + 1) + "|"); //LINHA 9900
            bw.newLine();
            COUNT_9900 += 1;
            COUNT_9999 += 1;
            // This second increment counts the 9990 line itself, so 9990 reports every block-9
            // line, including 9990 and 9999.
            COUNT_9900 += 1;
            bw.write("|9990|" + COUNT_9900 + "|");
            bw.newLine();
            COUNT_9999 += 1;
            // The initial 1 already covers this line, so COUNT_9999 is not incremented here.
            bw.write("|9999|" + COUNT_9999 + "|");
            bw.newLine();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
