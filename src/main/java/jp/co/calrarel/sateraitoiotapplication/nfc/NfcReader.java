/*
 * Reads blocks from a FeliCa tag through Android's NfcF in two exchanges. readTag sends the frame
 * built by polling, takes the 8-byte IDm from the reply, then sends a read frame built from that
 * IDm, and parse splits the reply into 16-byte blocks. Both frame builders write a placeholder
 * first byte and overwrite it with the frame's total length. Any exception, including parse's
 * status check, is logged and makes readTag return null.
 */
package jp.co.calrarel.sateraitoiotapplication.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class NfcReader {
    public byte[][] readTag(Tag tag) {
        NfcF nfcf = NfcF.get(tag);

        try {
            nfcf.connect();
            byte[] pollingResponse = nfcf.transceive(polling(new byte[] { (byte)0xfe, 0x00 }));
            // The end index 10 is exclusive, so bytes 2 through 9 of the polling reply become the
            // IDm that readWithoutEncryption writes into the read frame.
            byte[] idm = Arrays.copyOfRange(pollingResponse, 2, 10);

            byte[] felicaResponse = nfcf.transceive(readWithoutEncryption(idm, 4, new byte[] {0x1a, (byte)0x8b}));
            nfcf.close();

            return parse(felicaResponse);
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return null;
    }

    private byte[] polling(byte[] systemCode) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(100);
        bout.write(0x00);
        bout.write(0x00);
        bout.write(systemCode[0]);
        bout.write(systemCode[1]);
        bout.write(0x01);
        bout.write(0x0f);

        byte[] msg = bout.toByteArray();
        msg[0] = (byte)(msg.length);

        return msg;
    }
    /**
     * With an 8-byte IDm and serviceCount 4, the frame is 2 + 8 + 1 + 2 + 1 + 4 × 2 = 22 bytes, so
     * msg[0] becomes 22; serviceCodeList is written high index first.
     */
    private byte[] readWithoutEncryption(byte[] idm, int serviceCount, byte[] serviceCodeList) throws IOException{
        ByteArrayOutputStream bout = new ByteArrayOutputStream(100);
        bout.write(0x00);
        bout.write(0x06);
        bout.write(idm);
        bout.write(0x01);
        bout.write(serviceCodeList[1]);
        bout.write(serviceCodeList[0]);

        bout.write(serviceCount);
        for(int i = 0;i < serviceCount;i++){
            bout.write(0x80);
            bout.write(i);
        }

        byte[] msg = bout.toByteArray();
        msg[0] = (byte)(msg.length);

        return msg;
    }
    /**
     * Byte 10 must be zero, byte 12 gives the block count, and block i is copied from offset 13 +
     * 16i, so 4 blocks come from offsets 13, 29, 45 and 61.
     */
    private byte[][] parse(byte[] felicaResponse) throws Exception{
        if(felicaResponse[10] != 0x00){
            // Status flag 1
            throw new RuntimeException("Read Without Encryption Command Error");
        }

        byte[][] blockData = new byte[felicaResponse[12]][16];

        for(int i = 0;i < blockData.length;i++){
            byte[] block = new byte[16];
            System.arraycopy(felicaResponse, (12 + 1) + (i * 16), block, 0, 16);
            blockData[i] = block;
        }

        return blockData;
    }
}
