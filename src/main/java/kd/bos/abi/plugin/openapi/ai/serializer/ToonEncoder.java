package kd.bos.abi.plugin.openapi.ai.serializer;

import com.felipestanzani.jtoon.Delimiter;
import com.felipestanzani.jtoon.EncodeOptions;
import com.felipestanzani.jtoon.JToon;

/**
 * Encodes data as TOON text through JToon.
 */
final class ToonEncoder {

    private ToonEncoder() {
    }

    static String encode(Object data, Options options) {
        return JToon.encode(data, options.encodeOptions);
    }

    static final class Options {

        private final EncodeOptions encodeOptions;

        private Options(EncodeOptions encodeOptions) {
            this.encodeOptions = encodeOptions;
        }

        /** Tab delimiter, indent 2 and no length marker, which keeps the text short for a language model. */
        static Options llmCompact() {
            return new Options(new EncodeOptions(2, Delimiter.TAB, false));
        }
    }
}
