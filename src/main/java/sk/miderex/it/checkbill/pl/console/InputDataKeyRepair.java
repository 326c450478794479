/*
 * Re-signs a pair of charging CSV files with newly generated ECC key pairs (class
 * ECC_ECC_ANSIp192r1). main passes the command-line arguments to repairKeys, which makes four
 * passes in a fixed order. The first pass copies the public-key file to a temp file and gives each
 * server id one key pair, stored in a map. The second pass signs that temp file as a whole and
 * writes the signed copy. The third pass re-signs the data rows with the mapped keys, so it needs
 * the map from the first pass. The fourth pass signs the resulting data file as a whole, and each
 * file-level public key is appended with a UTC timestamp to the keys file.
 */
package sk.miderex.it.checkbill.pl.console;

import de.emsyc.pack.ecc.ECC_ECC_ANSIp192r1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import sk.miderex.it.checkbill.model.ChargePoint;
import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.util.ConvertUtil;
import sk.miderex.it.checkbill.util.HashUtil;
import sk.miderex.it.checkbill.util.ReadWriteTextFile;

/**
 * Das Programm liest der DatenCSV Datei PublicKey Datei ein und baut Signatur.
 * 
 *
 */
public class InputDataKeyRepair {
	
	
	/**
	 * Appended after every output row, so written files use the host's line endings.
	 */
	private static final String NEW_LINE = System
			.getProperty("line.separator");
	
	/**
	 * Klasse fuer public und private Schluessel.
	 */
	public static class PublicPrivateKey {
		
		private String idServer;
		private byte[] publicKey;
		private byte[] privateKey;
		/**
		 * repairKeys fills this with publicKey minus its first byte, the same hex that replaces a
		 * row's key in the output.
		 */
		private byte[] publicKeyShort;
		
		
		/**
		 * The argument order puts privateKey before publicKey, which differs from the field order,
		 * so callers must not swap them.
		 */
		public PublicPrivateKey(String idServer, byte[] privateKey, byte[] publicKey, byte[] publicKeyShort){
			this.privateKey = privateKey;
			this.idServer = idServer;
			this.publicKey = publicKey;
			this.publicKeyShort = publicKeyShort;
		}

		public String getIdServer() {
			return idServer;
		}

		public byte[] getPublicKey() {
			return publicKey;
		}

		public byte[] getPrivateKey() {
			return privateKey;
		}

		public byte[] getPublicKeyShort() {
			return publicKeyShort;
		}
		
	}

	protected ECC_ECC_ANSIp192r1 mEccObj;

	/**
	 * @param args Input-Parameters
	 * @throws Exception Moegliche Exception
	 */
	public static void main(String[] args) throws Exception {
		// Reached only when repairKeys returns normally; its argument and signature checks exit
		// with status 1 themselves, and exceptions leave main unhandled.
		repairKeys(args);
		System.exit(0);
	}
	
	/**
	 * erzeugt private und public Schluessel an Hand von Beschpielzeile, 
	 * prueft public Schluessel durch Erzeugung der Signatur.
	 * @return private und public Schluessel in Objekt
	 * @throws Exception
	 */
	private static ECC_ECC_ANSIp192r1 generateKey() throws Exception {

		// This fixed sample row is parsed as row 1 only to produce test bytes for checking each
		// new key pair.
		String row = "00;08050E422D98967F0000;F149E34B;60;60;08;0100011100FF;1E;FF;C52D000000000000;0007;";
		ChargingPosition chargingPositionForTest = ChargingPosition
				.parseRow(row, 1);
		byte[] testDataHashForVerifySign = chargingPositionForTest
		.getPositionAsByteArrayForSignature1();
		
		Boolean isKeyValid = false;
		
		byte[] generateSignature = new byte[0];
		ECC_ECC_ANSIp192r1 keyobject;
		// Makes a new key pair on every round until a signature over the test bytes verifies, with
		// no retry limit. If sign throws, the stack trace is printed and the empty array is passed
		// to verify.
		do {
			
			keyobject = new ECC_ECC_ANSIp192r1();
			keyobject.createKeys();
			byte[] signatur = new byte[0];
			try {
				signatur = keyobject.sign(testDataHashForVerifySign);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (keyobject.verify(testDataHashForVerifySign, signatur)){
				isKeyValid = true;
				generateSignature = signatur;
				// Prints the accepted private key as hex to the console.
				System.out.println(ConvertUtil.convertByteToHex(keyobject.getPrivateKey()));
				System.out.println("key is valid");
			} else {
				System.out.println("key is invalid valid");
			}
		} while (!isKeyValid);
		
				row = row + ";" + ConvertUtil.convertByteToHex(generateSignature);

				chargingPositionForTest = ChargingPosition.parseRow(row, 1);
		
		
		// Returns the key pair from the last round, which is the one that passed verify.
		return keyobject;
	}

	/**
	 * fuehrt Signatur der Datei und publicKey Signatur.
	 * @param args beinhaltet Input Informationen (csvDateiPfad, publicKeyDateiPfad, keysDateiPfad)
	 * @throws Exception Moegliche Exception
	 */
	private static void repairKeys(String[] args) throws Exception {
		System.out.println("---------------------- START ---------------------");
		
		// Liste enthalt die generierten private/public Keys. for Analyzing
		List<PublicPrivateKey> publicPrivateKeyList = new ArrayList<PublicPrivateKey>();
		
		// Missing arguments end the program with exit status 1.
		if (args.length < 3 || args[0] == null || args[1] == null || args[2] == null) {
			System.out.println("Geben Sie input Parameter ein!");
			System.exit(1);
		}
		
		// args[0] is the charging data CSV, args[1] the public-key CSV and args[2] the keys file,
		// which is only appended to and never cleared.
		File charginDataFilePath = new File(args[0]);
		File publicKeyFilePath = new File(args[1]);
		
		File fileKeysPath = new File(args[2]);
		
		if (!charginDataFilePath.exists() || !publicKeyFilePath.exists() || !fileKeysPath.exists()) {
			System.out.println("Dateien existieren nicht!");
			System.exit(1);
		}
		
		// Output names replace a final ".csv" of the absolute path, or are appended to it, so
		// they never equal the input path.
		File charginDataFilePathOutputTmp = new File(charginDataFilePath.getAbsolutePath().replaceFirst("(\\.csv)?$", "_copy.tmp"));
		// createNewFile alone keeps old content, so the empty write truncates copies left from an
		// earlier run before the passes append to them.
		charginDataFilePathOutputTmp.createNewFile();
		ReadWriteTextFile.writeContents(charginDataFilePathOutputTmp, "");
		
		// Example: "/d/data.csv" becomes "/d/data_copy.csv", while "/d/data.txt" becomes
		// "/d/data.txt_copy.csv".
		File charginDataFilePathOutputSigned = new File(charginDataFilePath.getAbsolutePath().replaceFirst("(\\.csv)?$", "_copy.csv"));
		charginDataFilePathOutputSigned.createNewFile();
		ReadWriteTextFile.writeContents(charginDataFilePathOutputSigned, "");
		
		File publicKeyFilePathOutputTmp = new File(publicKeyFilePath.getAbsolutePath().replaceFirst("(\\.csv)?$", "_copy.tmp"));
		publicKeyFilePathOutputTmp.createNewFile();
		ReadWriteTextFile.writeContents(publicKeyFilePathOutputTmp, "");
		
		File publicKeyFilePathOutputSigned = new File(publicKeyFilePath.getAbsolutePath().replaceFirst("(\\.csv)?$", "_copy.csv"));
		publicKeyFilePathOutputSigned.createNewFile();
		ReadWriteTextFile.writeContents(publicKeyFilePathOutputSigned, "");

		// -----------------------------------------------------------------------------
		// Public key Datei
		// -----------------------------------------------------------------------------
		
		BufferedReader input = new BufferedReader(new FileReader(publicKeyFilePath));
		String line = null;
		int rowCount = 0;
		
		System.out.println("-------------- PublicKey Datei ----------------------------");
		// Map contains serverId and generated key object.
		Map<String, ECC_ECC_ANSIp192r1> signaturesMap = new HashMap<String, ECC_ECC_ANSIp192r1>();
		
		// First pass: reads the original public-key file and writes the rewritten rows to its temp
		// copy.
		while ((line = input.readLine()) != null) {
			rowCount++;
			// skip header rows
			if (rowCount < HashUtil.PUBLIC_KEY_START_ROW) {
				// Rows before PUBLIC_KEY_START_ROW are copied unchanged, so the temp file keeps
				// the original header layout.
				ReadWriteTextFile.appendContents(publicKeyFilePathOutputTmp,
						line);
				ReadWriteTextFile.appendContents(publicKeyFilePathOutputTmp,
						NEW_LINE);
				continue;
			}

			ChargePoint chargePointInfo = ChargePoint.parseRow(line, rowCount);
			ECC_ECC_ANSIp192r1 keyobject = null;
			
			// Rows with the same server id share one key pair, and the third pass looks the key up
			// again by a data row's server id.
			keyobject = signaturesMap.get(chargePointInfo.getServerId());
			if(keyobject == null) {
				keyobject = generateKey();
				signaturesMap.put(chargePointInfo.getServerId(), keyobject);
			}
			byte privater_schluessel[] 			 = keyobject.getPrivateKey();
			byte oeffentlicher_schluessel[] 	 = keyobject.getPublicKey();
			// The short key copies bytes from index 1, so an n-byte encoded public key gives n-1
			// bytes.
			byte oeffentlicher_schluessel_kurz[] = new byte[oeffentlicher_schluessel.length-1];
			System.arraycopy(oeffentlicher_schluessel, 1, oeffentlicher_schluessel_kurz, 0, oeffentlicher_schluessel_kurz.length);
			// Public and private keys for analyzing
			PublicPrivateKey publicPrivateKey = new PublicPrivateKey(chargePointInfo.getServerId(), privater_schluessel, oeffentlicher_schluessel, oeffentlicher_schluessel_kurz);
			publicPrivateKeyList.add(publicPrivateKey);
			System.out.println("serverId >> " + publicPrivateKey.getIdServer() + 
					           " private >> " + ConvertUtil.convertByteToHex(publicPrivateKey.getPrivateKey()).toUpperCase() + 
					           " public >> "  + ConvertUtil.convertByteToHex(publicPrivateKey.getPublicKey()).toUpperCase() + " ");
			
			
			// String.replace swaps every occurrence of the old key text in the raw line for the
			// upper-case hex of the short key, not just the key column.
			line = line.replace(chargePointInfo.getPublicKey(), ConvertUtil
					.convertByteToHex(oeffentlicher_schluessel_kurz).toUpperCase());
			
			ReadWriteTextFile.appendContents(publicKeyFilePathOutputTmp,
					line);
			ReadWriteTextFile.appendContents(publicKeyFilePathOutputTmp, NEW_LINE);
		}
		//close reader of data file
		input.close();

		// -----------------------------------------------------------------------------
		// Public key Datei, Signatur
		// -----------------------------------------------------------------------------
		
		input = new BufferedReader(new FileReader(publicKeyFilePathOutputTmp));
		line = null;
		rowCount = 0;
				
		// The temp file is hashed only after its reader is closed and every row is written,
		// passing PUBLIC_KEY_START_ROW as the start row.
		byte[] hashForPublicKeyFile = HashUtil.getFileHashForSignature(publicKeyFilePathOutputTmp, HashUtil.PUBLIC_KEY_START_ROW);
		// This is a separate key pair used only for the file signature, and unlike the data file
		// it is not checked with isSigOk.
		ECC_ECC_ANSIp192r1 keyobjectForPublicKey  = new ECC_ECC_ANSIp192r1();
		keyobjectForPublicKey.createKeys();
		
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// Entry format is public key hex, a semicolon, then a fixed text with the current UTC time
		// as dd.MM.yyyy HH:mm:ss inside angle brackets.
		ReadWriteTextFile.appendContents(fileKeysPath, ConvertUtil
				.convertByteToHex(keyobjectForPublicKey.getPublicKey()) + ";" + "RWE<" + df.format(new Date()) + ">");
		ReadWriteTextFile.appendContents(fileKeysPath, NEW_LINE);
		
		byte signedHashForPublicKeyFile[] = keyobjectForPublicKey.sign(hashForPublicKeyFile);
		
		while ((line = input.readLine()) != null) {
			rowCount++;
			// row 2 receives the file signature and public key
			if (rowCount == 2) {
				// Only the first semicolon field survives. After it come the signature hex, the
				// literal "public key" and the full public key including its first byte, with no
				// upper-casing.
				String arr[] = line.split(";");
				line = arr[0] + ";"
						+ ConvertUtil.convertByteToHex(signedHashForPublicKeyFile)
						+ ";" + "public key" + ";"
						+ ConvertUtil.convertByteToHex(keyobjectForPublicKey.getPublicKey());
			}
			ReadWriteTextFile.appendContents(publicKeyFilePathOutputSigned,
					line);
			ReadWriteTextFile.appendContents(publicKeyFilePathOutputSigned,
					NEW_LINE);
		}
		//close reader of data file
		input.close();
		
		// -----------------------------------------------------------------------------
		// Messadten Datei, create SigantureOne/Two
		// -----------------------------------------------------------------------------
		
		input = new BufferedReader(new FileReader(charginDataFilePath));
		line = null;
		System.out.println("-------------- Messadten Datei ----------------------------");
		rowCount = 0;
		int errCount = 0;
		while ((line = input.readLine()) != null) {
			
			// rowCount is printed before the increment, so console labels are one less than the
			// row number given to parseRow.
			System.out.println("Messadten Datei >> row >>" + rowCount);
			rowCount++;

			// skip header rows
			if (rowCount < HashUtil.CHARGING_DATA_START_ROW) {
				ReadWriteTextFile.appendContents(charginDataFilePathOutputTmp,
						line);
				ReadWriteTextFile.appendContents(charginDataFilePathOutputTmp,
						NEW_LINE);
				continue;
			}
			
			ChargingPosition chargingPosition = ChargingPosition.parseRow(line, rowCount);
			
			byte signatur1[] = null;
			byte signatur2[] = null;
			byte dataHashForSignature1[] = null;
			byte dataHashForSignature2[] = null;
			ECC_ECC_ANSIp192r1 publicPrivateKey = null;
			
			// A row that fails to parse, has no server id or names a server absent from the map
			// skips signing and is written unchanged after a message.
			if(chargingPosition != null && chargingPosition.getOrigServerId() != null) {
				publicPrivateKey = signaturesMap.get(chargingPosition.getOrigServerId());
			}
			
			if(publicPrivateKey != null) {

				// The shortened public key that isSigOk checks against, built the same way as in
				// the first pass.
				byte public_key_short[] = new byte[publicPrivateKey.getPublicKey().length-1];
				System.arraycopy(publicPrivateKey.getPublicKey(), 1, public_key_short, 0, public_key_short.length);
				
				// -------------------------------------------------------------------------------
				// create Signature one
				// -------------------------------------------------------------------------------
				
				if(chargingPosition.getOrigSignature1() != null && chargingPosition.getOrigSignature1().length() > 1){
					dataHashForSignature1 = chargingPosition.getPositionAsByteArrayForSignature1();
					signatur1 = publicPrivateKey.sign(dataHashForSignature1);
				}
				
				if(signatur1 != null) {
					
					// A failed check stops the program with exit status 1 and leaves the partly
					// written output files behind.
					if (!publicPrivateKey.isSigOk(dataHashForSignature1,
							signatur1, public_key_short)) {
						errCount++;
						System.out.println("!! Fehler Signatuer1 erzeugung in Zeile  " + rowCount );
						System.out.println("Programm wird beendet");
						System.exit(1);
						return;
					} 
					
					// Every occurrence of the old signature text becomes the new upper-case hex
					// signature followed by the upper-cased logbook index.
					line = line.replace(chargingPosition.getOrigSignature1(), ConvertUtil.convertByteToHex(signatur1).toUpperCase() + chargingPosition.getOrigLogBookIndex().toUpperCase());
				}

				// -------------------------------------------------------------------------------
				// create Signature two
				// -------------------------------------------------------------------------------
				
				chargingPosition = ChargingPosition.parseRow(
						line, rowCount);
				
				if(chargingPosition.getOrigSignature2() != null && chargingPosition.getOrigSignature2().length() > 1){
					dataHashForSignature2 = chargingPosition.getPositionAsByteArrayForSignature2();
					signatur2 = publicPrivateKey.sign(dataHashForSignature2);
				}
				
				if(signatur2 != null) {
					
					if (!publicPrivateKey.isSigOk(dataHashForSignature2,
							signatur2, public_key_short)) {
						errCount++;
						System.out.println("!! Fehler Signatuer2 erzeugung in Zeile  " + rowCount );
						System.out.println("Programm wird beendet");
						System.exit(1);
						return;
					}
					
					line = line.replace(chargingPosition.getOrigSignature2(), ConvertUtil.convertByteToHex(signatur2).toUpperCase() + chargingPosition.getOrigLogBookIndex().toUpperCase());
				}
				
			} else {
				System.out.println("Public/private key nicht gefuenden fuer position !");
			}

			// Signed or not, each data row reaches the temp file, so it has as many lines as the
			// input.
			ReadWriteTextFile.appendContents(charginDataFilePathOutputTmp, line);
			ReadWriteTextFile.appendContents(charginDataFilePathOutputTmp, NEW_LINE);
		}
		
		input.close();

		// -----------------------------------------------------------------------------
		// Messadten Datei, create Sigantures of File
		// -----------------------------------------------------------------------------
		
		input = new BufferedReader(new FileReader(charginDataFilePathOutputTmp));
		line = null;
		rowCount = 0;
		// Fourth pass: hashes the complete data temp file from CHARGING_DATA_START_ROW after the
		// third pass's reader is closed.
		byte[] hashForChargingDataFile = HashUtil.getFileHashForSignature(charginDataFilePathOutputTmp, HashUtil.CHARGING_DATA_START_ROW);
		ECC_ECC_ANSIp192r1 keyobjectForChargingData  = new ECC_ECC_ANSIp192r1();
		keyobjectForChargingData.createKeys();
		
		byte signedHashForChargingDataFile[] = keyobjectForChargingData.sign(hashForChargingDataFile);
		
		//Umwandeln Public key
		byte public_key_short[] = new byte[keyobjectForChargingData.getPublicKey().length-1];
		System.arraycopy(keyobjectForChargingData.getPublicKey(), 1, public_key_short, 0, public_key_short.length);
		
		// The file signature is verified before anything is written, so a failure leaves the keys
		// file without this entry and the signed copy empty.
		if (!keyobjectForChargingData.isSigOk(hashForChargingDataFile,
				signedHashForChargingDataFile, public_key_short)) {
			System.out.println("!! Fehler Signatur der Datei " + charginDataFilePath);
			System.out.println("Programm wird beendet");
			System.exit(1);
			return;
		}
		
		
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// The second keys-file entry is written only after verification succeeds, in the same
		// format as the first.
		ReadWriteTextFile.appendContents(fileKeysPath, ConvertUtil
				.convertByteToHex(keyobjectForChargingData.getPublicKey()) + ";" + "RWE<" + df.format(new Date()) + ">");
		ReadWriteTextFile.appendContents(fileKeysPath, NEW_LINE);
				
		// Same row-2 rewrite as for the public-key file; the other rows are copied as they are,
		// and both temp files remain on disk afterwards.
		while ((line = input.readLine()) != null) {
			rowCount++;
			// row 2 receives the file signature and public key
			if (rowCount == 2) {
				String arr[] = line.split(";");
				line = arr[0] + ";"
						+ ConvertUtil.convertByteToHex(signedHashForChargingDataFile)
						+ ";" + "public key" + ";"
						+ ConvertUtil.convertByteToHex(keyobjectForChargingData.getPublicKey());
			}
			
			ReadWriteTextFile.appendContents(charginDataFilePathOutputSigned,
					line);
			ReadWriteTextFile.appendContents(charginDataFilePathOutputSigned,
					NEW_LINE);
		}
		
		input.close();

		// Printed only when every pass has finished without exiting early.
		System.out.println("---------------------- END ---------------------");
	}
}
