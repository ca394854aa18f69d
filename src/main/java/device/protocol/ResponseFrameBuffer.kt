/*
 * Frame buffer whose finished bytes become a plain or encrypted Response2.
 */
package device.protocol

class ResponseFrameBuffer : FrameBuffer<Response2>() {
    fun build(): Response2 {
        return Response2.create(buffer)
    }
}
