// Stands in for the provider's video files: small MPEG-TS (one silent AAC/ADTS track) made in code,
// served by Provider.kt for live channels, HLS segments, movies and episodes.
package stubs

import java.io.ByteArrayOutputStream

object Media {
    private const val PMT_PID = 0x1000
    private const val AUDIO_PID = 0x100
    /** ADTS frames in one second (1024 samples each at 44100 Hz). */
    const val FPS = 43

    /** One empty ADTS frame (AAC LC, 44100 Hz, mono, no CRC). */
    private fun adts(): ByteArray = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, 0x40, 0x00, 0xFF.toByte(), 0xFC.toByte())

    /** frames ADTS frames as TS from frame number first (timestamps go on from there); pass the same cc to continue a stream. */
    fun ts(frames: Int, first: Int = 0, cc: IntArray = IntArray(0x2000)): ByteArray {
        val out = ByteArrayOutputStream()
        val pat = section(byteArrayOf(0x00, 0xB0.toByte(), 0x0D, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
            0x00, 0x01, (0xE0 or (PMT_PID shr 8)).toByte(), (PMT_PID and 0xFF).toByte()))
        val pmt = section(byteArrayOf(0x02, 0xB0.toByte(), 0x12, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
            (0xE0 or (AUDIO_PID shr 8)).toByte(), (AUDIO_PID and 0xFF).toByte(), 0xF0.toByte(), 0x00,
            0x0F, (0xE0 or (AUDIO_PID shr 8)).toByte(), (AUDIO_PID and 0xFF).toByte(), 0xF0.toByte(), 0x00))
        for (i in first until first + frames) {
            if (i == first || i % 20 == 0) { packets(out, cc, 0, byteArrayOf(0) + pat, null, true); packets(out, cc, PMT_PID, byteArrayOf(0) + pmt, null, true) }
            val pts = 90_000L * 1024 * i / 44_100 + 9_000
            val es = adts()
            val pes = byteArrayOf(0, 0, 1, 0xC0.toByte(), ((es.size + 8) shr 8).toByte(), ((es.size + 8) and 0xFF).toByte(),
                0x80.toByte(), 0x80.toByte(), 5,
                (0x21 or ((pts shr 29) and 0x0E).toInt()).toByte(), (pts shr 22).toByte(), (((pts shr 14) and 0xFE) or 1).toByte(),
                (pts shr 7).toByte(), (((pts shl 1) and 0xFE) or 1).toByte()) + es
            packets(out, cc, AUDIO_PID, pes, pts - 9_000, false)
        }
        return out.toByteArray()
    }

    /** Splits one PES or section into 188-byte packets; the first gets PUSI (and a PCR if given). */
    private fun packets(out: ByteArrayOutputStream, cc: IntArray, pid: Int, data: ByteArray, pcr: Long?, psi: Boolean) {
        var pos = 0
        while (pos < data.size) {
            val first = pos == 0
            val pcrAf = if (first && pcr != null) byteArrayOf(0x10, (pcr shr 25).toByte(), (pcr shr 17).toByte(),
                (pcr shr 9).toByte(), (pcr shr 1).toByte(), (((pcr and 1) shl 7) or 0x7E).toInt().toByte(), 0) else null
            val afLen = pcrAf?.let { it.size + 1 } ?: 0
            val n = minOf(184 - afLen, data.size - pos)
            val stuff = if (psi) 0 else 184 - afLen - n
            val af = when {
                pcrAf != null -> pcrAf + ByteArray(stuff) { 0xFF.toByte() }
                stuff == 0 -> null
                stuff == 1 -> ByteArray(0)
                else -> byteArrayOf(0) + ByteArray(stuff - 2) { 0xFF.toByte() }
            }
            out.write(0x47); out.write((if (first) 0x40 else 0) or (pid shr 8)); out.write(pid and 0xFF)
            out.write((if (af != null) 0x30 else 0x10) or (cc[pid]++ and 0x0F))
            if (af != null) { out.write(af.size); out.write(af) }
            out.write(data, pos, n); pos += n
            if (psi) repeat(184 - n) { out.write(0xFF) }
        }
    }

    private fun section(body: ByteArray): ByteArray {
        var crc = -1
        for (b in body) { crc = crc xor ((b.toInt() and 0xFF) shl 24); repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 } }
        return body + byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte())
    }
}
