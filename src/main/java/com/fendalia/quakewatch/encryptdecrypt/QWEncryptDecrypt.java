package com.fendalia.quakewatch.encryptdecrypt;

import com.fendalia.quakewatch.util.EncryptDecryptIntf;

/**
 * class QWEncryptDecrypt supports message encryption/decryption functions.
 */
public class QWEncryptDecrypt implements EncryptDecryptIntf
{
    private static final String miscKeyString =
      "keFmc492Hjnv^WkmwMm34m$ncGl;w(Smvm!kEee3CE$" +
      "54klsk49maz.Qfkn@mr^6illnsaio4n;oansfoiioio;" +
      "AEfafEAgRESgkaankicaopin34;pnwgin;ONI;8^nnbpou2q;" +
      "Lnlsenfso97Nbj23j4wtwlnbvn;pni;swinni;iLQIN:In;ni1&45vyg43d" +
      "6ucbfseliuna;4iwanion; i;NON1in:Ni:h8ifp88**^nk;knuonfs1kl" +
      "3mk45emvcm^5Rf6LKG6t4t09(niugyf6r5@23fYvcctp;;i";
    private final int[] generatedKeyArray;
    
    /**
     * Class constructor.
     * @param key1Str first key string.
     * @param key2Str second key string.
     */
    public QWEncryptDecrypt(String key1Str, String key2Str)
    {
      if((key1Str == null) || (key1Str.length() <= 0))
        key1Str = "_";               //default to '_' if key not assigned
      if((key2Str == null) || (key2Str.length() <= 0))
        key2Str = " ";           //default to ' '  if key not assigned
      final int key1StrLen = key1Str.length();
      final int key2StrLen = key2Str.length();
      final int keyLen = miscKeyString.length();
      generatedKeyArray = new int[keyLen];
      for(int i=0; i < keyLen; ++i)
      {  //loop for each character in 'miscKeyString'
             //compute indexes within 'key1Str' and 'key2Str'
         final int idx1 = i % key1StrLen;
         final int idx2 = i % key2StrLen;
             //compute distributed value for character
         if((i % 7) == 0)
         {  //index is divisible by 7
            generatedKeyArray[i] = Math.abs((int)miscKeyString.charAt(i) +
                          (int)key1Str.charAt(idx1) + (int)key2Str.charAt(idx2))%256;
         }
         else if((i % 5) == 0)
         {  //index is divisible by 5
            generatedKeyArray[i] = Math.abs((int)miscKeyString.charAt(i) -
                          (int)key1Str.charAt(idx1) + (int)key2Str.charAt(idx2))%256;
         }
         else if((i % 2) == 0)
         {  //index is divisible by 2
            generatedKeyArray[i] = Math.abs(2*(int)miscKeyString.charAt(i) +
                          (int)key1Str.charAt(idx1) - (int)key2Str.charAt(idx2))%256;
         }
         else
         {  //index does not apply
            generatedKeyArray[i] = Math.abs((int)miscKeyString.charAt(i) +
                          (int)key1Str.charAt(idx1) - (int)key2Str.charAt(idx2))%256;
         }
      }
    }

    public String encrypt(String dataStr)
    {
      int dataStrLen;
      if((dataStrLen=dataStr.length()) > 0 && dataStrLen <= 255)
      {    //okay; string length is valid
         int cTotal = 0;
             //create total of all characters
         for(int i=0; i < dataStrLen; ++i)
         {
            cTotal += dataStr.charAt(i);
         }
             //append checksum character to end of message characters
        dataStr = dataStr + ((char)((cTotal*3)%256));
        ++dataStrLen;
             //create StringBuffer to hold result
         StringBuffer buff = new StringBuffer();
             //for each message character; masks message chars w/generated key
         for(int i=0; i < dataStrLen; ++i)
         {
            String str;
            int val;
            if((val=(int)dataStr.charAt(i)) < 0 || val > 255)
            {
               return null;
            }
            if((i % 3) == 0)
            {  //index is divisible by 3
               val += generatedKeyArray[i];
            }
            else if((i % 2) == 0)
            {  //index is divisible by 2
               val = 2*val + generatedKeyArray[i];
            }
            else
            {  //index does not apply
               val += 2*generatedKeyArray[i];
            }
             //force value to 3 digits (pad w/leading zeroes)
            if(val < 10)
               str = "00" + val;
            else if(val < 100)
               str = "0" + val;
            else
               str = "" + val;
            buff.append(str.charAt(1));
            buff.append(str.charAt(0));
            buff.append(str.charAt(2));
         }
             //get digit string and length of buffer
         dataStr = buff.toString();
         dataStrLen = buff.length();
             //delete characters from buffer to create empty buffer
         buff.delete(0,dataStrLen);
             //create second StringBuffer to hold result characters
         StringBuffer buff2 = new StringBuffer();
             //put even-position digits in first buffer and
             // odd-position digits in second buffer
         int i = 0;
         do
         {
            buff.append(dataStr.charAt(i));
            if((i+1) < dataStrLen)
            {
               buff2.append(dataStr.charAt(i+1));
            }
            i += 2;
         }
         while(i < dataStrLen);
             //add second buffer to first buffer, generate string & return
         buff.append(buff2.toString());
         return "000" + (buff.reverse().toString()) + "000";
      }
      return null;    //return null if string-length invalid
    }

    public String decrypt(String dataStr)
    {
      int dataStrLen;
      if(isEncryptStr(dataStr) && (dataStrLen=dataStr.length()) > 6)
      {    //string has expected format and length
             //extract string between pads, toss pads & create buffer object
         StringBuffer buff =
                       new StringBuffer(dataStr.substring(3,(dataStrLen-3)));
         dataStr = buff.reverse().toString();    //reverse bytes in string
         final int dataStrLen2 = dataStrLen - 6;
             //delete all characters from buffer
         buff.delete(0,dataStrLen2);
             //interleave first and second halves back into original order
         final int halfLen = (dataStrLen2+1)/2;
         for(int i=0; i < halfLen; ++i)
         {
            buff.append(dataStr.charAt(i));
            if((i+halfLen) < dataStrLen2)
            {  //if more characters then add them from second half
               buff.append(dataStr.charAt(i+halfLen));
            }
         }
             //convert buffer to string & clear buffer
         dataStr = buff.toString();
         buff.delete(0,buff.length());
         String str;
         int val;
         for(int i=0, sPos=0; sPos < dataStrLen2; ++i, sPos += 3)
         {
            str = new String(new char[] {dataStr.charAt(sPos+1),
                            dataStr.charAt(sPos),dataStr.charAt(sPos+2)});
            try
            {
               val = Integer.parseInt(str);
            }
            catch(NumberFormatException ex)
            {
               throw new NumberFormatException("Data value format invalid");
            }
            if((i % 3) == 0)
            {  //index is divisible by 3
               val -= generatedKeyArray[i];
            }
            else if((i % 2) == 0)
            {  //index is divisible by 2
               val = (val-generatedKeyArray[i])/2;
            }
            else
            {  //index does not apply
               val -= 2*generatedKeyArray[i];
            }
            buff.append((char)val);
         }
             //if decrypted information is valid (checksum verifies) then
             // return string; else return null
         if((dataStrLen=buff.length()) > 1)
         {
            --dataStrLen;
            char ch = buff.charAt(dataStrLen);
            buff.deleteCharAt(dataStrLen);
            int tot = 0;
            for(int i=0; i < dataStrLen; ++i)
            {  //create total of all characters
               tot += buff.charAt(i);
            }
            if((char)((tot*3)%256) == ch)
            {
               return buff.toString();
            }
         }
      }
      return null;
   }

    public boolean isEncryptStr(String dataStr)
    {
      if(dataStr != null && dataStr.length() >= 9 &&
                    dataStr.startsWith("000") && dataStr.endsWith("000"))
      {
         final int endLen = dataStr.length()-3;
         char ch;
         for(int i=3; i < endLen; i++)
         {
            if((ch=dataStr.charAt(i)) < '0' || ch > '9')
               return false;
         }
         return true;
      }
      return false;
   }
}
