package MIVOVEL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class Class_MIVOVEL {


	private static Connection conn=null;
	

	/**
	 * Returns false as soon as one purchase in the range has no supplier. It stays true when there
	 * is none, and also when the query fails after the error dialog.
	 */
	private static boolean VerificaCompras(Date data_inicial,Date data_final) {
		boolean info=true;
		try {
			
			// Casting COMPRA_DT_SISTEMA to DATE drops the time, so purchases at any hour of the
			// final day fall inside the inclusive range.
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			try (PreparedStatement Pstmt = conn
					.prepareStatement("select COMPRA_ID from COMPRAS where cast(COMPRA_DT_SISTEMA as DATE) between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"' and COMPRA_FORNECEDOR is null")) {
				try (ResultSet rs = Pstmt.executeQuery()) {
					if (rs.next()) {
					info=false;
					}
				}
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(null, sqlException.toString());
		}
		return info;
	}
	
	/**
	 * The inner joins leave out purchases without a supplier. Only the first "XX" supplier is
	 * reported before returning false.
	 */
	private static boolean VerificaComprasUF(Date data_inicial,Date data_final) {
		boolean info=true;
		try {
			
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			try (PreparedStatement Pstmt = conn
					.prepareStatement("select CIDADE_UF, FORNECEDOR_NOME from COMPRAS inner join FORNECEDORES on COMPRAS.COMPRA_FORNECEDOR = FORNECEDORES.FORNECEDOR_ID inner join CIDADES on FORNECEDORES.FORNECEDOR_CIDADE = CIDADES.CIDADE_ID where cast(COMPRA_DT_SISTEMA as DATE) between '"+df.format(data_inicial)+"' and '"+df.format(data_final)+"'")) {
				try (ResultSet rs = Pstmt.executeQuery()) {
					while (rs.next()) {
						// "XX" marks a supplier whose state (UF) was not filled in properly
						if(rs.getString(1).equals("XX")) {
							info=false;
							JOptionPane.showMessageDialog(null, "Informe a UF correta do fornecedor "+rs.getString(2));
							break;
						}
					}
				}
			}
	
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(null, sqlException.toString());
		}
		return info;
	}
	
	/**
	 * Only parameter is bound; table, col and id go into the SQL as names. Returns "" when
	 * parameter is null or no row matches.
	 */
	private static String GetDate(String table, String col, String id, String parameter) {
		String info = "";
		try {
			if (parameter != null) {
				try (PreparedStatement Pstmt = conn
						.prepareStatement("select " + col + " from " + table + " where " + id + "=?")) {
					Pstmt.setString(1, parameter);
					try (ResultSet rs = Pstmt.executeQuery()) {
						if (rs.next()) {
							info = rs.getString(1);
						}
					}
				}
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
			JOptionPane.showMessageDialog(null, sqlException.toString());
		}
		return info;
	}
}
