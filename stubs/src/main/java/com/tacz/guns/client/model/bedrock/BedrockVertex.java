// Stand-in for the TACZ mod's BedrockVertex (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.model.bedrock;

public class BedrockVertex {
}
