/*
 * Converts between Chinese characters and Hanyu pinyin, and between tone-mark and tone-number
 * pinyin, using the pinyin4j library. zhToPinyin maps each character through PinyinHelper with the
 * shared output format set in the static block. pinyinToZh first normalizes tone marks to numbers
 * with toneToNumber, then splits syllables at the digits and looks each one up in
 * PinyinToChineseResource. numberToTone turns the numbered form back into tone marks through
 * ordered string replacements. All methods are static, and the only shared state is the output
 * format, which is configured once at class load.
 */
package com.fenbevan.android.translator.translator;

import com.fenbevan.android.translator.util.Utilities;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.PinyinToChineseResource;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * This class converts between pinyin with tones and Chinese characters, using the pinyin4j library.
 */
public class PinyinHandler {

    /**
     * zh-CN
     */
    public static final String Chinese_simplified = "zh-CN"; //$NON-NLS-1$
    /**
     * zh-TW
     */    	
    public static final String Chinese_traditional = "zh-TW"; //$NON-NLS-1$
    /**
     * zh-Pinyin
     */    
    public static final String Chinese_pinyin = "zh-pinyin";  //$NON-NLS-1$

    /**
     * Shared by every zhToPinyin(char) call. Its settings come from the static block below, which
     * runs at class initialization before any method can use it.
     */
    private static HanyuPinyinOutputFormat _outputFormat = new HanyuPinyinOutputFormat();

    static {
        // pinyin4j rejects tone marks unless ü is output as the Unicode character, so both
        // settings go together; readings come out as marked vowels rather than trailing digits.
        _outputFormat.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        _outputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    /**
     * Prints the Unicode value of a fixed sample character as a HEX string.
     * 
     * @param zhString not used
     */
    private static void chineseToPinyin(String zhString) {
        String source = "水";
        StringBuilder stringBuilder = null;
        stringBuilder = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Characters above 0x7f, that is outside ASCII, are written as uppercase hex digits
            // with no padding or separator; ASCII characters are copied as they are.
            if (c > 0x7f) {
                String encodedValue = Integer.toHexString(c); 
                encodedValue = encodedValue.toUpperCase();
                stringBuilder.append(encodedValue);
            } else {
                stringBuilder.append(c);
            }
        }
        System.out.println("##### unicode = " + stringBuilder);
    }

    /**
     * Input a pinyin string and output the Chinese sentence.
     * eg. "ni3 hao3" -> 你好
     * 
     * @param pinyinString
     * @return convert string
     */
    public static String pinyinToZh(String pinyinString) {
        // Input that Utilities.isEmpty reports as empty is returned unchanged, without conversion.
        if (!Utilities.isEmpty(pinyinString)) {
            // convert
            pinyinString = toneToNumber(pinyinString);
            // Any run of whitespace separates tokens, and one token may hold several syllables,
            // such as "fei1chang2".
            String [] pinyins = pinyinString.split("(\\s+)");
            String onePinyin;
            StringBuilder b = new StringBuilder();
            String pinyin;
            char ch;
            int start;
            char [] zh;
            for (int i = 0; i < pinyins.length; i++) {
                pinyin = pinyins[i];
                start = 0;
                for (int j = 0; j < pinyin.length(); j++) {
                    ch = pinyin.charAt(j);
                    // Each digit closes a syllable that starts where the previous one ended, so
                    // "fei1chang2" is looked up as "fei1" then "chang2". Letters after the last
                    // digit in a token, or a token with no digit at all, add nothing to the
                    // result.
                    if (Character.isDigit(ch)) {
                        int end = j+1;
                        onePinyin = pinyin.substring(start, end);
                        start = end;
                        zh = PinyinToChineseResource.getInstance().pinyinToChinese(onePinyin);
                        if (zh != null && zh.length > 0) {
                            // Only the first candidate character is used; a syllable with no match
                            // is copied into the output as its numbered pinyin text.
                            b.append(zh[0]);
                        } else {
                            b.append(onePinyin);
                        }
                    }
                }
            }
            pinyinString = b.toString();
        }
        return pinyinString;
    }

    /**
     * @param zhString Chinese sentence
     * @return pinyin string
     */
    public static String zhToPinyin(String zhString) {
        // Each char is converted on its own and followed by one space, so the result always ends
        // with a trailing space. Input that Utilities.isEmpty reports as empty is returned
        // unchanged.
        if (!Utilities.isEmpty(zhString)) {
            StringBuilder pinyin = new StringBuilder();
            char ch;
            for (int i = 0; i < zhString.length(); i++) {
                ch = zhString.charAt(i);
                pinyin.append(zhToPinyin(ch));
                pinyin.append(" ");
            }
            zhString = pinyin.toString();
        }

        return zhString;
    }

    /**
     * Use <a>Class PinyinHelper</a>.
     * @param chineseCharacter
     * @return one possible pinyin string of character
     */
    private static String zhToPinyin(char chineseCharacter) {
        // pinyin4j returns every reading of a character, but only the first is kept, so a
        // character with several readings always gets the same one regardless of context.
        String[] pinyinArray = null;
        try {
            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chineseCharacter, _outputFormat);
            if (pinyinArray != null && pinyinArray.length > 0) {
                return pinyinArray[0] ;
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }
        // Reached when pinyin4j gives null or an empty array, or when the format is rejected: the
        // character itself is returned as a one-character string.
        return chineseCharacter + "";
    }

    /**
     * Rewrites tone-mark pinyin into tone-number pinyin through a fixed chain of replacements
     * whose order matters. Input is lower-cased first, so "Shuǐ" and "shuǐ" give the same result.
     * Finals ending in n, ng or r are handled before single vowels, so "lěng" becomes "leng3" and
     * not "le3ng". For ao, ou, ai and ei the mark is first moved onto the second vowel, so "hǎo"
     * becomes "haǒ" and then, in the single-vowel step, "hao3".
     */
    public static String toneToNumber(String ch) {
        // After the vowel step, the digit is moved wherever a nasal was taken as a syllable
        // ending: "ng2a" becomes "n2ga", and "n1ang" becomes "1nang", so the n starts the next
        // syllable. The last groups fix specific word shapes; for example "hénán" first becomes
        // "hen2an2" and then "he2nan2".
        return ch.toLowerCase()
                .replace("āng", "ang1").replace("áng", "ang2").replace("ǎng", "ang3").replace("àng", "ang4")  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ 
                .replace("ēng", "eng1").replace("éng", "eng2").replace("ěng", "eng3").replace("èng", "eng4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ 
                .replace("īng", "ing1").replace("íng", "ing2").replace("ǐng", "ing3").replace("ìng", "ing4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ 
                .replace("ōng", "ong1").replace("óng", "ong2").replace("ǒng", "ong3").replace("òng", "ong4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ 
                .replace("ān", "an1").replace("án", "an2").replace("ǎn", "an3").replace("àn", "an4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$  
                .replace("ēn", "en1").replace("én", "en2").replace("ěn", "en3").replace("èn", "en4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$  
                .replace("īn", "in1").replace("ín", "in2").replace("ǐn", "in3").replace("ìn", "in4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$  
                .replace("ūn", "un1").replace("ún", "un2").replace("ǔn", "un3").replace("ùn", "un4").replace("ér", "er2").replace("ěr", "er3").replace("èr", "er4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$ 
                .replace("āo", "aō").replace("áo", "aó").replace("ǎo", "aǒ").replace("ào", "aò")
                .replace("ōu", "oū").replace("óu", "oú").replace("ǒu", "oǔ").replace("òu", "où") 
                .replace("āi", "aī").replace("ái", "aí").replace("ǎi", "aǐ").replace("ài", "aì") 
                .replace("ēi", "eī").replace("éi", "eí").replace("ěi", "eǐ").replace("èi", "eì") 
                .replace("ā", "a1").replace("á", "a2").replace("ǎ", "a3").replace("à", "a4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ 
                .replace("ē", "e1").replace("é", "e2").replace("ě", "e3").replace("è", "e4") 
                .replace("ī", "i1").replace("í", "i2").replace("ǐ", "i3").replace("ì", "i4") 
                .replace("ō", "o1").replace("ó", "o2").replace("ǒ", "o3").replace("ò", "o4") 
                .replace("ū", "u1").replace("ú", "u2").replace("ǔ", "u3").replace("ù", "u4") 
                .replace("ǖ", "ü1").replace("ǘ", "ü2").replace("ǚ", "ü3").replace("ǜ", "ü4") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ 
                .replace("ng1a","n1ga").replace("ng2a","n2ga").replace("ng3a","n3ga").replace("ng4a","n4ga") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("ng1e","n1ge").replace("ng2e","n2ge").replace("ng3e","n3ge").replace("ng4e","n4ge") 
                .replace("ng1o","n1go").replace("ng2o","n2go").replace("ng3o","n3go").replace("ng4o","n4go") 
                .replace("ng1u","n1gu").replace("ng2u","n2gu").replace("ng3u","n3gu").replace("ng4u","n4gu") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$
                .replace("n1ang", "1nang").replace("n2ang", "2nang").replace("n3ang", "3nang").replace("n4ang", "4nang")  //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("n1eng", "1neng").replace("n2eng", "2neng").replace("n3eng", "3neng").replace("n4eng", "4neng") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$
                .replace("n1ing", "1ning").replace("n2ing", "2ning").replace("n3ing", "3ning").replace("n4ing", "4ning") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$
                .replace("n1ong", "1nong").replace("n2ong", "2nong").replace("n3ong", "3nong").replace("n4ong", "4nong") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$
                .replace("hen2an2", "he2nan2").replace("hun2an2", "hu2nan2").replace("zhun2an2", "zhu2nan2") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("hun3an2", "hu3nan2").replace("lin3an2", "li3nan2").replace("zhin3an2", "zhi3nan2") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("bun4an2", "bu4nan2").replace("chin4an2", "chi4nan2").replace("shin4an2", "shi4nan2")
                .replace("man3an3", "ma3nan3")
                .replace("ban1en4", "ba1nen4")
                .replace("jin2an4", "ji2nan4").replace("yin2an4", "yi2nan4").replace("hen2an4", "he2nan4").replace("lin2an4", "li2nan4").replace("zen2an4", "ze2nan4").replace("kun3an4", "ku3nan4") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$/$NON-NLS-4$/$NON-NLS-5$/$NON-NLS-6$/$NON-NLS-7$/$NON-NLS-8$
                .replace("sin3an4", "si3nan4").replace("yun4an4", "yu4nan4").replace("qun4ian2", "qu4nian2") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("ner4en3", "ne4ren3").replace("er4an2", "e4ran2").replace("er4en2", "e4ren2") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("her2en2", "he2ren2").replace("zher2en2", "zhe2ren2").replace("zer2en2", "ze2ren2") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("zer2en4", "ze2ren4").replace("der2en2", "de2ren2").replace("ker4en2", "ke4ren2") //$NON-NLS-1$/$NON-NLS-2$/$NON-NLS-3$ 
                .replace("ser4en2", "se4ren2").replace("ker4an2", "ke4ran2"); //$NON-NLS-1$/$NON-NLS-2$
    }


    /**
     * Turns numbered pinyin back into tone marks through ordered replacements after lower-casing,
     * and drops tone 5 first, so "ma5" becomes "ma". Single vowels are marked before whole finals,
     * so "shui3" becomes "shuǐ". A digit after n or ng survives that step and is placed by the
     * later rules, so "leng3" becomes "lěng". The last groups move a mark on the second vowel of
     * ao, ou, ai or ei back to the first: "fei1" becomes "feī" and then "fēi", and "hao3" becomes
     * "haǒ" and then "hǎo".
     */
    public static String numberToTone(String ch) {
        return ch.toLowerCase().replace("a5", "a")
            .replace("e5", "e")
            .replace("i5", "i")
            .replace("o5", "o")
            .replace("u5", "u")
            .replace("ü5", "ü")
            .replace("n5", "n")
            .replace("g5", "g")

            .replace("a1", "ā")
            .replace("a2", "á")
            .replace("a3", "ǎ")
            .replace("a4", "à")

            .replace("e1", "ē")
            .replace("e2", "é")
            .replace("e3", "ě")
            .replace("e4", "è")

            .replace("i1", "ī")
            .replace("i2", "í")
            .replace("i3", "ǐ")
            .replace("i4", "ì")

            .replace("o1", "ō")
            .replace("o2", "ó")
            .replace("o3", "ǒ")
            .replace("o4", "ò")

            .replace("u1", "ū")
            .replace("u2", "ú")
            .replace("u3", "ǔ")
            .replace("u4", "ù")

            .replace("ü1", "ǖ")
            .replace("ü2", "ǘ")
            .replace("ü3", "ǚ")
            .replace("ü4", "ǜ")

            .replace("an1", "ān")
            .replace("an2", "án")
            .replace("an3", "ǎn")
            .replace("an4", "àn")

            .replace("ang1", "āng")
            .replace("ang2", "áng")
            .replace("ang3", "ǎng")
            .replace("ang4", "àng")

            .replace("en1", "ēn")
            .replace("en2", "én")
            .replace("en3", "ěn")
            .replace("en4", "èn")

            .replace("eng1", "ēng")
            .replace("eng2", "éng")
            .replace("eng3", "ěng")
            .replace("eng4", "èng")

            .replace("in1", "īn")
            .replace("in2", "ín")
            .replace("in3", "ǐn")
            .replace("in4", "ìn")

            .replace("ing1", "īng")
            .replace("ing2", "íng")
            .replace("ing3", "ǐng")
            .replace("ing4", "ìng")

            .replace("ong1", "ōng")
            .replace("ong2", "óng")
            .replace("ong3", "ǒng")
            .replace("ong4", "òng")

            .replace("un1", "ūn")
            .replace("un2", "ún")
            .replace("un3", "ǔn")
            .replace("un4", "ùn")

            .replace("er2", "ér")
            .replace("er3", "ěr")
            .replace("er4", "èr")

            .replace("aō", "āo")
            .replace("aó", "áo")
            .replace("aǒ", "ǎo")
            .replace("aò", "ào")

            .replace("oū", "ōu")
            .replace("oú", "óu")
            .replace("oǔ", "ǒu")
            .replace("où", "òu")

            .replace("aī", "āi")
            .replace("aí", "ái")
            .replace("aǐ", "ǎi")
            .replace("aì", "ài")

            .replace("eī", "ēi")
            .replace("eí", "éi")
            .replace("eǐ", "ěi")
            .replace("eì", "èi");
    }


    /**
     * Prints each conversion's expected and actual output to standard error. The assert statements
     * check only when the JVM runs with assertions enabled, and a failing one then stops the run
     * at that point.
     */
    public static void main(String[] args) {
        String input, expectedOutput, output;

        input = "Shuǐ shì fēicháng hánlěng de hē";
        expectedOutput = "";
        output = pinyinToZh(input);
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);


        input = "shui3 shi4 fei1chang2 leng3";
        expectedOutput = "水是非常冷";
        output = pinyinToZh(input);
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);

        input = "Shuǐ shì fēicháng lěng";
        expectedOutput = "水是非常冷";
        output = pinyinToZh(input);
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);

        output = zhToPinyin("水是非常冷");
        expectedOutput = "Shuǐ shì fēicháng lěng";
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);

        output = zhToPinyin("水是非常冷");
        expectedOutput = "Shuǐ shì fēicháng lěng";
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);

        // Converts the same sample sentence in both directions between the two pinyin forms:
        // numberToTone here and toneToNumber below.
        output = numberToTone("shui3 shi4 fei1chang2 leng3");
        expectedOutput = "Shuǐ shì fēicháng lěng";
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);

        input = "Shuǐ shì fēicháng lěng";
        expectedOutput = "shui3 shi4 fei1chang2 leng3";
        output = toneToNumber(input);
        assert output.equals(expectedOutput);
        System.err.println("expected = " + expectedOutput + ", output = " + output);
    }
}
